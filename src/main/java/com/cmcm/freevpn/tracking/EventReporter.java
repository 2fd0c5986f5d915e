package com.cmcm.freevpn.tracking;

/**
 * Hands a kinfoc row (table name and data) on, with or without a callback once it is out; the application
 * supplies one that forwards to KInfocClient.
 */
public interface EventReporter {
    void report(String name, String data);

    void reportWithCallback(String name, String data);
}
