package com.cmcm.freevpn.connection;

/**
 * Stores finished connections for the history screen, through ConnectionRecords into the
 * connection provider (the day's totals are kept up to date there too).
 */
public final class ConnectionHistoryDao {
    private static final ConnectionHistoryDao INSTANCE = new ConnectionHistoryDao();

    private ConnectionHistoryDao() {
    }

    public static ConnectionHistoryDao getInstance() {
        return INSTANCE;
    }

    public void insert(ConnectedItem item) {
        ConnectionRecords.getInstance().saveConnectedItem(item);
    }
}
