package com.cmcm.freevpn.connection;

import com.cmsecurity.essential.task.TaskExecutor;

/**
 * Stores finished connections for the history screen, through ConnectionRecords into the
 * connection provider (the day's totals are kept up to date there too), and then has the rows
 * older than ConnectionRecords keeps dropped (ClearOldInfoTask, which runs once a day).
 */
public final class ConnectionHistoryDao {
    private static final ConnectionHistoryDao INSTANCE = new ConnectionHistoryDao();

    private ConnectionHistoryDao() {
    }

    public static ConnectionHistoryDao getInstance() {
        return INSTANCE;
    }

    public void insert(ConnectedItem item) {
        ConnectionRecords records = ConnectionRecords.getInstance();
        records.saveConnectedItem(item);
        TaskExecutor.execute(new ConnectionRecords$ClearOldInfoTask(records));
    }
}
