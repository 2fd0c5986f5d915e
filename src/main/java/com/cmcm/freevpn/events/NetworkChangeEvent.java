package com.cmcm.freevpn.events;

/**
 * The device's network changed: online or not, the ConnectivityManager type of the active network,
 * and whether receivers should skip reloading their data.
 */
public class NetworkChangeEvent {
    public boolean online;
    public int networkType;
    public boolean skipRefresh;
}
