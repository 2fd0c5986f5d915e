/*
 * Singleton that stores and queries VPN connection records and network (Wi-Fi) records through a
 * content provider with two tables. Saving a connection splits it at local midnights and inserts
 * each piece. Each successful insert also adds the piece's totals to a per-day summary row kept in
 * the same table under the region marker "day_info_region". getDayInfos returns only those summary
 * rows and getConnectedItems only the raw rows. clearOldInfo removes rows older than the cutoff at
 * most once per day.
 */
package com.cmcm.freevpn.connection;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VPN连接日志管理
 */
public final class ConnectionRecords {
    private static ConnectionRecords instance;
    /**
     * Summary row for the day of the most recently inserted connection. It is reloaded or created
     * whenever the day changes, and is only touched inside the synchronized insertConnectedItem.
     */
    private ConnectedDayInfoItem cachedDayInfo = null;
    /**
     * Raw connection rows and the per-day summary rows share this table. The two kinds are told
     * apart only by region_id.
     */
    Uri connectedInfoUri;
    Uri networkInfoUri;
    Context context;
    ContentResolver resolver;
    /**
     * Set while clearOldInfo runs, so overlapping calls return at once instead of deleting twice.
     */
    public AtomicBoolean clearing = new AtomicBoolean(false);
    private static final Uri providerUri = Uri
            .parse("content://com.cmcm.freevpn.provider.connection_provider_usa");
    /**
     * Static provider-client state, guarded by providerLock and shared by all instances.
     */
    private static boolean providerReady = false;
    private static Object providerLock = new Object();
    private static ContentProviderClient providerClient = null;

    /**
     * Lazily creates the shared instance under the class lock. The constructor needs
     * FreeVPNApplication.getInstance() to be non-null, because it calls getContentResolver on it
     * right away.
     */
    public static synchronized ConnectionRecords getInstance() {
        if (instance == null) {
            instance = new ConnectionRecords();
        }

        return instance;
    }

    // 在 API 16-18 上预先获取并持有 provider client
    private static void ensureProviderClient(Uri uri) {
        synchronized (providerLock) {
            if (!providerReady) {
                providerReady = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Context application = FreeVPNApplication.getInstance();
                    if (application != null) {
                        providerClient = application.getContentResolver()
                                .acquireContentProviderClient(uri);

                        if (providerClient != null) {
                            providerClient.hashCode();
                        }
                    }
                }
            }
        }
    }

    public ConnectionRecords() {
        connectedInfoUri = Uri.withAppendedPath(providerUri, "connected_info");
        networkInfoUri = Uri.withAppendedPath(providerUri, "network_info");
        context = FreeVPNApplication.getInstance();
        resolver = context.getContentResolver();
    }

    /**
     * 从指定游标内读取一个连接信息对象
     * @return content values映射至bean的结果，null表示失败
     */
    private static ConnectedItem readConnectedItem(final Cursor cursor) {
        ConnectedItem result = null;
        if (cursor != null) {
            try {
                int idCol = cursor.getColumnIndex("_ID");
                int regionCol = cursor.getColumnIndex("region_id");
                int durationCol = cursor.getColumnIndex("duration");
                int downloadCol = cursor.getColumnIndex("download");
                int uploadCol = cursor.getColumnIndex("upload");
                int startTcol = cursor.getColumnIndex("start_time");
                int sourceAppCol = cursor.getColumnIndex("source_app");
                int wifiCol = cursor.getColumnIndex("wifi_ssid");

                ConnectedItem item = new ConnectedItem();
                item.sessionId = cursor.getString(idCol);
                item.regionId = cursor.getString(regionCol);
                item.download = cursor.getLong(downloadCol);
                item.duration = cursor.getLong(durationCol);
                item.upload = cursor.getLong(uploadCol);
                item.startTime = cursor.getLong(startTcol);
                item.sourceApp = cursor.getString(sourceAppCol);
                item.wifiSsid = cursor.getString(wifiCol);

                result = item;
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     *获取时间范围内到每天信息
     *@param afterTime 指定时间之后的项目，包括指定时间,-1表示不限制下限.
     *@param beforeTime 指定时间之前的项目，包括指定时间,-1表示不限制上限.
     * @return 列表为null或者空，表示没有数据
     */
    public final ArrayList<ConnectedDayInfoItem> getDayInfos(long afterTime, long beforeTime) {
        ArrayList<ConnectedDayInfoItem> result = null;
        Cursor cursor = null;

        ensureProviderClient(connectedInfoUri);
        String queryString = "";

        // Both bounds must be non-negative and in order for the time filter to apply. For example,
        // (-1, 500) or (900, 100) fall back to the region filter alone, which returns every day.
        if ((afterTime >= 0) && (beforeTime >= 0) && beforeTime >= afterTime) {
            queryString =
                    " start_time >= " + afterTime + " and start_time <= " + beforeTime;
            queryString += (" and region_id='" + "day_info_region" + "'");
        } else {
            queryString += ("region_id='" + "day_info_region" + "'");
        }

        try {
            if (resolver == null) {
                resolver = context.getContentResolver();
            }

            cursor = resolver.query(connectedInfoUri, null,
                    queryString, null, " start_time " + " " + " DESC ");
            // An empty cursor leaves result null, so callers must check for null as well as for an
            // empty list.
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList();
                while (cursor.moveToNext()) {
                    ConnectedItem connectedItem = readConnectedItem(cursor);
                    // A row that fails to read yields a null connectedItem and is dropped. Only
                    // the totals, start time and _ID are copied into the day item.
                    ConnectedDayInfoItem item = new ConnectedDayInfoItem();
                    if (connectedItem != null) {
                        item.totalUpload = connectedItem.upload;
                        item.start_time = connectedItem.startTime;
                        item.totalDuration = connectedItem.duration;
                        item.totalDownload = connectedItem.download;
                        item._id = connectedItem.sessionId;

                        result.add(item);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * Mirror of getDayInfos that excludes the summary marker, so only raw connection rows come
     * back, newest first. It returns null when there is no data or the query throws.
     */
    public final ArrayList<ConnectedItem> getConnectedItems(long afterTime, long beforeTime) {
        ArrayList<ConnectedItem> result = null;
        Cursor cursor = null;

        ensureProviderClient(connectedInfoUri);
        String queryString = "";

        if ((afterTime >= 0) && (beforeTime >= 0) && beforeTime >= afterTime) {
            queryString =
                    " start_time >= " + afterTime + " and start_time <= " + beforeTime;
            queryString += (" and region_id!='" + "day_info_region" + "'");
        } else {
            queryString += ("region_id!='" + "day_info_region" + "'");
        }

        try {
            if (resolver == null) {
                resolver = context.getContentResolver();
            }

            cursor = resolver.query(
                    connectedInfoUri, null, queryString, null,
                    " start_time " + " " + " DESC ");
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList();
                while (cursor.moveToNext()) {
                    ConnectedItem item = readConnectedItem(cursor);

                    if (item != null) {
                        result.add(item);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 存储连接信息，会自动处理“跨天”的情况
     */
    public final synchronized void saveConnectedItem(ConnectedItem pItem) {
        // A null item, or a duration of zero or less, is dropped and nothing is written.
        if (pItem == null || pItem.duration <= 0) {
            return;
        }

        Calendar startC = Calendar.getInstance();
        startC.setTimeInMillis(pItem.startTime);

        Calendar endC = Calendar.getInstance();
        endC.setTimeInMillis(pItem.startTime + pItem.duration);

        if (!DateUtil.isSameDay(startC, endC)) {
            long leftDuration = pItem.duration;
            ArrayList<ConnectedItem> subItems = new ArrayList<ConnectedItem>();

            // Each pass takes the rest of the current local day, or whatever duration is left if
            // that is smaller. It then moves startC to the next midnight, until leftDuration
            // reaches 0.
            while (leftDuration > 0) {
                // 获取该日的最后一刻，本地时间创建。
                //最后时间
                Calendar dayLastMillsec = (Calendar) startC.clone();
                dayLastMillsec.set(Calendar.HOUR_OF_DAY, 23);
                dayLastMillsec.set(Calendar.MINUTE, 59);
                dayLastMillsec.set(Calendar.SECOND, 59);
                dayLastMillsec.set(Calendar.MILLISECOND, 999);

                //最后一刻 - 开始时间 获取当日剩余的最大时长
                long maxDurationDay =
                        dayLastMillsec.getTimeInMillis() - startC.getTimeInMillis() + 1;
                if (leftDuration <= maxDurationDay) {
                    dayLastMillsec.setTimeInMillis(leftDuration);
                    maxDurationDay = leftDuration;
                }

                // Example: a 2-hour connection (7,200,000 ms) starting at 23:00 with 1,000 bytes
                // downloaded. The first piece is 3,600,000 ms at 23:00 with 500 bytes. The second
                // piece is 3,600,000 ms at the next midnight with 500 bytes.
                if (leftDuration >= maxDurationDay) {
                    ConnectedItem subItem = pItem.clone();
                    subItem.duration = maxDurationDay;
                    // Traffic is shared in proportion to the piece's share of the duration, using
                    // long integer division, so each share is rounded down.
                    subItem.download = pItem.download * maxDurationDay / pItem.duration;
                    subItem.upload = pItem.upload * maxDurationDay / pItem.duration;
                    subItem.startTime = startC.getTimeInMillis();
                    // Each piece gets a new random id, so the pieces do not share the original
                    // sessionId as _ID.
                    subItem.sessionId = UUID.randomUUID().toString();

                    //加入子条目
                    subItems.add(subItem);
                    leftDuration -= maxDurationDay;

                    // 转入下1天
                    startC.add(Calendar.DATE, 1);
                    startC.set(Calendar.HOUR_OF_DAY, 0);
                    startC.set(Calendar.MINUTE, 0);
                    startC.set(Calendar.SECOND, 0);
                    startC.set(Calendar.MILLISECOND, 0);
                }
            }

            // Pieces are inserted only after the whole split is computed, in day order.
            // insertConnectedItem therefore sees the days one after another and reloads the day
            // summary at each change.
            for (ConnectedItem i : subItems) {
                insertConnectedItem(i);
            }
        } else {
            insertConnectedItem(pItem);
        }
    }

    /**
     * 插入一条连接信息
     * @param pItem 插入的条目
     */
    private synchronized void insertConnectedItem(ConnectedItem pItem) {
        if (pItem == null || pItem.duration <= 0) {
            return;
        }

        Uri result = null;
        ensureProviderClient(connectedInfoUri);
        ContentValues values;
        try {
            // The values use the same column names that readConnectedItem reads back, including
            // "_ID" for sessionId.
            values = new ContentValues(11);
            values.put("_ID", pItem.sessionId);
            values.put("download", pItem.download);
            values.put("duration", pItem.duration);
            values.put("region_id", pItem.regionId);
            values.put("start_time", pItem.startTime);
            values.put("upload", pItem.upload);
            values.put("source_app", pItem.sourceApp);
            values.put("wifi_ssid", pItem.wifiSsid);
        } catch (Exception e) {
            return;
        }

        // 加入
        try {
            {
                if (resolver == null) {
                    resolver = context.getContentResolver();
                }

                result = resolver.insert(connectedInfoUri, values);
            }
        } catch (Exception e) {
        }

        // A failed or swallowed insert leaves result null, so the day summary is not changed for
        // data that was not stored.
        if (result != null) {
            // 需要刷新一下DayInfo的数据
            long lastSaveDayTag = 0;
            long currentDayTag = pItem.getDateIntTag();
            if (cachedDayInfo != null) {
                lastSaveDayTag = cachedDayInfo.getDateIntTag();
            }

            // The summary is reloaded only when the item's day differs from the cached one, or
            // nothing is cached yet. Consecutive items on the same day therefore keep adding to
            // the totals held in memory.
            if (currentDayTag != lastSaveDayTag || cachedDayInfo == null) {
                long dayTime = pItem.startTime;
                Calendar dayStart = Calendar.getInstance();
                dayStart.setTimeInMillis(dayTime);
                dayStart.set(Calendar.HOUR_OF_DAY, 0);
                dayStart.set(Calendar.MINUTE, 0);
                dayStart.set(Calendar.SECOND, 0);
                dayStart.set(Calendar.MILLISECOND, 0);
                long dayEndMSec = dayStart.getTimeInMillis();
                //只取第一个DayInfoItem作为当日的数据
                ArrayList<ConnectedDayInfoItem> dayInfos = getDayInfos(dayEndMSec, dayEndMSec + 24 * 60 * 60 * 1000 - 1);
                if (dayInfos != null && dayInfos.size() > 0) {
                    cachedDayInfo = dayInfos.get(0);
                } else {
                    // No stored summary for this day, so a new one starts at zero, with a random
                    // _ID and start_time set to that day's local midnight.
                    cachedDayInfo = new ConnectedDayInfoItem();
                    cachedDayInfo._id = UUID.randomUUID().toString();
                    Calendar clearC = Calendar.getInstance();
                    clearC.setTimeInMillis(pItem.startTime);
                    clearC.set(Calendar.HOUR_OF_DAY, 0);
                    clearC.set(Calendar.MINUTE, 0);
                    clearC.set(Calendar.SECOND, 0);
                    clearC.set(Calendar.MILLISECOND, 0);
                    cachedDayInfo.start_time = clearC.getTimeInMillis();
                }
            }

            if (cachedDayInfo != null) {
                // Adds this item to the running totals before writing, so the stored summary
                // always holds the totals after this item.
                cachedDayInfo.totalDownload += pItem.download;
                cachedDayInfo.totalDuration += pItem.duration;
                cachedDayInfo.totalUpload += pItem.upload;

                ConnectedDayInfoItem item = cachedDayInfo;

                ensureProviderClient(connectedInfoUri);
                ContentValues values1;
                try {
                    values1 = new ContentValues(11);
                    values1.put("_ID", item._id);
                    values1.put("download", item.totalDownload);
                    values1.put("duration", item.totalDuration);
                    // The marker region is what makes getDayInfos find this row and
                    // getConnectedItems leave it out. source_app and wifi_ssid are written as
                    // empty strings because a summary row has no single value for them.
                    values1.put("region_id", "day_info_region");
                    values1.put("start_time", item.start_time);
                    values1.put("upload", item.totalUpload);
                    values1.put("source_app", "");
                    values1.put("wifi_ssid", "");
                } catch (Exception e) {
                    return;
                }

                // 加入
                try {
                    if (resolver == null) {
                        resolver = context.getContentResolver();
                    }
                    // The summary row is written with the cached _ID on every update.
                    resolver.insert(connectedInfoUri, values1);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 从指定游标内读取一个网络信息对象
     */
    private static NetworkConnectedItem readNetworkItem(final Cursor cursor) {
        NetworkConnectedItem result = null;

        try {
            int idCol = cursor.getColumnIndex("_ID");
            int durationCol = cursor.getColumnIndex("net_duration");
            int netSSIDCol = cursor.getColumnIndex("net_ssid");
            int netTsCol = cursor.getColumnIndex("net_start");
            int netNeedPassCol = cursor.getColumnIndex("net_pass");

            NetworkConnectedItem item = new NetworkConnectedItem();
            item.netSessionId = cursor.getString(idCol);
            item.netDuration = cursor.getLong(durationCol);
            item.netSSID = cursor.getString(netSSIDCol);
            item.netStartTs = cursor.getLong(netTsCol);
            item.netNeedPass = cursor.getInt(netNeedPassCol) == 1;
            result = item;
        } catch (Exception e) {
        }

        return result;
    }
    /**
     * 记录一条网络信息.
     * 存储网络信息，会自动处理“跨天”的情况
     *
     */
    public final synchronized void saveNetworkItem(NetworkConnectedItem item) {
        if (item == null || item.netDuration <= 0) {
            return;
        }

        Calendar startC = Calendar.getInstance();
        startC.setTimeInMillis(item.netStartTs);

        Calendar endC = Calendar.getInstance();
        endC.setTimeInMillis(item.netStartTs + item.netDuration);

        if (!DateUtil.isSameDay(startC, endC)) {
            long leftDuration = item.netDuration;
            ArrayList<NetworkConnectedItem> subItems = new ArrayList();

            while (leftDuration > 0) {
                // 获取该日的最后一刻，本地时间创建。
                Calendar dayLastMillsec = (Calendar) (startC.clone());
                dayLastMillsec.set(Calendar.HOUR_OF_DAY, 23);
                dayLastMillsec.set(Calendar.MINUTE, 59);
                dayLastMillsec.set(Calendar.SECOND, 59);
                dayLastMillsec.set(Calendar.MILLISECOND, 999);

                long maxDurationDay =
                        (dayLastMillsec.getTimeInMillis() - startC.getTimeInMillis()) + 1;

                // When the rest of the duration fits in the current day, this piece takes all of
                // it, which ends the loop after the subtraction below.
                if (leftDuration <= maxDurationDay) {
                    dayLastMillsec.setTimeInMillis(leftDuration);
                    maxDurationDay = leftDuration;
                }

                if (leftDuration >= maxDurationDay) {
                    NetworkConnectedItem subItem = item.clone();
                    subItem.netStartTs = startC.getTimeInMillis();
                    subItem.netDuration = maxDurationDay;
                    subItem.netSessionId = UUID.randomUUID().toString();

                    //加入子条目
                    subItems.add(subItem);
                    leftDuration -= maxDurationDay;

                    // 转入下1天
                    startC.add(Calendar.DATE, 1);
                    startC.set(Calendar.HOUR_OF_DAY, 0);
                    startC.set(Calendar.MINUTE, 0);
                    startC.set(Calendar.SECOND, 0);
                    startC.set(Calendar.MILLISECOND, 0);
                }
            }

            for (NetworkConnectedItem i : subItems) {
                insertNetworkItem(i);
            }
        } else {
            insertNetworkItem(item);
        }
    }

    /**
     * 插入一条网络信息
     * @param item 插入的条目
     */
    private void insertNetworkItem(NetworkConnectedItem item) {
        if (item == null || item.netDuration <= 0) {
            return;
        }
        ensureProviderClient(networkInfoUri);

        ContentValues values;
        try {
            values = new ContentValues(10);
            values.put("_ID", item.netSessionId);
            values.put("net_duration", item.netDuration);
            values.put("net_ssid", item.netSSID);
            values.put("net_start", item.netStartTs);
            values.put("net_pass", (item.netNeedPass ? 1 : 0));
        } catch (Exception e) {
            return;
        }

        // 加入
        try {
            {
                if (resolver == null) {
                    resolver = context.getContentResolver();
                }
                resolver.insert(networkInfoUri, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns network rows, newest first by net_start. There is no marker row in this table, so
     * there is no region filter. If the bounds are negative or out of order the selection is left
     * empty, so no time limit applies. It returns null on no data or an error.
     */
    public final ArrayList<NetworkConnectedItem> getNetworkItems(long afterTime,
                                         long beforeTime) {
        ArrayList<NetworkConnectedItem> result = null;
        Cursor cursor = null;

        ensureProviderClient(networkInfoUri);
        String queryString = "";
        if ((afterTime >= 0) && (beforeTime >= 0) && beforeTime >= afterTime) {
            queryString =
                    " net_start >= " + afterTime + " and net_start <= " + beforeTime;
        }

        try {
            if (resolver == null) {
                resolver = context.getContentResolver();
            }

            cursor = resolver.query(
                    networkInfoUri, null, queryString, null,
                    " net_start " + " " + " DESC ");
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList();
                while (cursor.moveToNext()) {
                    // A row that throws while being read is skipped, and the remaining rows are
                    // still collected.
                    try {
                        NetworkConnectedItem subItem = readNetworkItem(cursor);
                        if (subItem != null) {
                            result.add(subItem);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * True only when the stored clear date is non-empty and equals today's date, formatted by
     * PrefManager.formatDate. A missing preference gives false, so the cleanup runs.
     */
    public static boolean isOldDataCleared() {
        PrefManager prefManager = PrefManager.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        String todayDate = PrefManager.formatDate(mCalendar);

        String date = prefManager.getString("CLEAR_OLD_CONNECTION_DATA_TODAY", "");

        return !TextUtils.isEmpty(date) && !TextUtils.isEmpty(todayDate) && date.equals(todayDate);
    }

    /**
     * 清理不保留的历史数据,需要使用异步
     */
    final void clearOldInfo() {
        if (!isOldDataCleared() && clearing.compareAndSet(false, true)) {
            // The cutoff is now minus 3,024,000,000 ms, which is 35 × 86,400,000 ms (35 days). It
            // is clamped at 0 so the comparison value is never negative.
            long cutOffTime = Math.max(0, (System.currentTimeMillis() - 3024000000L));

            ensureProviderClient(networkInfoUri);
            ensureProviderClient(connectedInfoUri);

            int countDeleted = 0;

            // 连接信息
            {
                try {
                    if (resolver == null) {
                        resolver = context.getContentResolver();
                    }

                    resolver.delete(connectedInfoUri,
                            (" start_time "
                                    + "<"
                                    + (" " + cutOffTime)),
                            null);
                    // Counts a delete only when it returned without throwing, whatever number of
                    // rows it removed.
                    countDeleted++;
                } catch (Exception e) {
                }
            }

            // Network
            {
                try {
                    if (resolver == null) {
                        resolver = context.getContentResolver();
                    }

                    Uri deleteUri = networkInfoUri;

                    resolver.delete(deleteUri,
                            (" net_start " + "<" + (" " + cutOffTime)), null);
                    countDeleted++;
                } catch (Exception e) {
                }
            }
            // Today's date is recorded only if both deletes completed. If either one threw,
            // isOldDataCleared stays false and a later call tries again.
            if (countDeleted >= 2) {
                PrefManager.getInstance().putString("CLEAR_OLD_CONNECTION_DATA_TODAY", PrefManager.formatDate(Calendar.getInstance()));
            }
            // The flag is released whether or not the deletes succeeded, because every exception
            // above is caught.
            clearing.set(false);
        }
    }
}
