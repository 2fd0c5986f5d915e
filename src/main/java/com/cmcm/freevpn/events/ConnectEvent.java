package com.cmcm.freevpn.events;

/**
 * Asks the main page to connect. entryFrom is the entry code (3, 8, 9, 11, 12 or 50 connect; other
 * codes only try the usage prompt), source the code reported for it, and senderHash the hashCode of
 * the activity that must handle it (-1: any activity).
 */
public class ConnectEvent {
    public int senderHash = -1;
    public int entryFrom;
    public boolean connect;
    public int source;
}
