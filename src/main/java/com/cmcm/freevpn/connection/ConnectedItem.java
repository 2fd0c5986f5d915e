/*
 * Record of one VPN connection to a region, holding its traffic, duration, start time, source app
 * and Wi-Fi SSID. ConnectionRecords reads and writes these through a content provider. When a
 * connection crosses midnight, ConnectionRecords splits it into per-day copies made with clone.
 */
package com.cmcm.freevpn.connection;

import com.cmcm.freevpn.events.EventSerializer;
import com.cmcm.freevpn.util.DateUtil;

/**
 * VPN到具体一个区域、具体一个时刻、具体连接时间段
 */
public class ConnectedItem {

    /**
     * Session id
     */
    public String sessionId;
    /**
     *连接的区域
     */
    public String regionId;
    /**
     * 下载流量
     */
    public long download;
    /**
     * 上传流量
     */
    public long upload;
    /**
     * 该连接到持续时间
     */
    public long duration;
    /**
     * 开始时间
     */
    public long startTime;
    /**
     *来源应用
     */
    public String sourceApp;
    /**
     * 连接情况下到Wi-Fi的SSID
     */
    public String wifiSsid;

    /**
     * Deep copy made by a JSON round trip through EventSerializer, so every public field is copied
     * by value. Any failure is swallowed and null is returned.
     */
    @Override
    public ConnectedItem clone() {
        ConnectedItem result = null;

        try {
            String json = EventSerializer.toJson(this);
            EventSerializer es = new EventSerializer();
            result = es.fromJson(json, ConnectedItem.class);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Day tag of startTime. insertConnectedItem compares it with the cached day summary's tag.
     */
    public long getDateIntTag() {
        return DateUtil.toDateTag(startTime);
    }

    @Override
    public String toString() {
        return EventSerializer.toJson(this);
    }
}
