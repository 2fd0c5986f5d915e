/*
 * Record of one network (Wi-Fi) session, holding its SSID, start time, duration and whether it
 * needed authentication. ConnectionRecords stores these rows, splitting sessions that cross
 * midnight into per-day copies made with clone.
 */
package com.cmcm.freevpn.connection;

import com.cmcm.freevpn.events.EventSerializer;

public class NetworkConnectedItem {
    /**
     * Session id
     */
    public String netSessionId;
    /**
     * 该网络到持续时间 ms
     */
    public long netDuration;
    /**
     * 连接情况下到Wi-Fi的SSID
     */
    public String netSSID;
    /**
     * Start of the session in epoch milliseconds. It is stored as net_start and used for the day
     * split, range queries and cleanup.
     */
    public long netStartTs;
    /**
     * 是否需要用户密码等认证
     */
    public boolean netNeedPass;

    /**
     * Deep copy through a JSON round trip with EventSerializer. Any failure is swallowed and null
     * is returned.
     */
    @Override
    public NetworkConnectedItem clone() {
        NetworkConnectedItem result = null;

        try {
            String json = EventSerializer.toJson(this);
            EventSerializer es = new EventSerializer();
            result = es.fromJson(json, NetworkConnectedItem.class);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public String toString() {
        return EventSerializer.toJson(this);
    }
}
