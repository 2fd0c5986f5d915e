/*
 * One row of per-day VPN usage totals. ConnectionRecords builds these from the provider's summary
 * rows and keeps one cached while it accumulates a day's traffic and duration.
 */
package com.cmcm.freevpn.connection;

import com.cmcm.freevpn.events.EventSerializer;
import com.cmcm.freevpn.util.DateUtil;

/**
 * VPN连接记录：每一日的信息条目
 */
public class ConnectedDayInfoItem {
    public String _id;
    /**
     *一天凌晨零点时间
     */
    public long start_time;
    /**
     *一天总上传数
     */
    public long totalUpload;
    /**
     *一天总下载数
     */
    public long totalDownload;
    /**
     *一天总连接时间
     */
    public long totalDuration;

    /**
     * Day tag derived from start_time by DateUtil.toDateTag. ConnectionRecords compares these tags
     * to decide whether a new connection falls on the cached day.
     */
    public long getDateIntTag() {
        return DateUtil.toDateTag(start_time);
    }

    @Override
    public String toString() {
        return EventSerializer.toJson(this);
    }
}
