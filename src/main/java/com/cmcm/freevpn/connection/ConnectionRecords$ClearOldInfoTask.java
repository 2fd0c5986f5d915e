/*
 * Runnable that calls ConnectionRecords.clearOldInfo, so the cleanup of old rows can be handed to
 * another thread instead of running on the caller's.
 */
package com.cmcm.freevpn.connection;

public final class ConnectionRecords$ClearOldInfoTask implements Runnable {
	final ConnectionRecords records;

	public ConnectionRecords$ClearOldInfoTask(final ConnectionRecords pRec) {
		records = pRec;
    }

	@Override
	public final void run() {
		// clearOldInfo checks on its own whether the cleanup already ran today and whether another
		// run is in progress, so submitting this task more than once does no harm.
		records.clearOldInfo();
    }
}
