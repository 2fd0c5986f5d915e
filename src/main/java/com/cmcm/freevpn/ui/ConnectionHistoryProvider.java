/*
 * Turns stored connection records into the day and per-app records that the history screen reads.
 * getDayRecords moves both ends of the requested range to the start of their days. It then fetches
 * day summaries from the ConnectionRecords singleton and wraps each one in a ConnectionDayEntry. A
 * day entry fetches that day's individual connections only when getAppRecords is called, and wraps
 * each in a ConnectionEntry. Both lists come back in the reverse of the order the records store
 * returned them.
 */
package com.cmcm.freevpn.ui;

import com.cmcm.freevpn.connection.ConnectedDayInfoItem;
import com.cmcm.freevpn.connection.ConnectedItem;
import com.cmcm.freevpn.connection.ConnectionRecords;
import com.cmcm.freevpn.ui.history.ConnectHistoryContract;
import com.cmcm.freevpn.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ConnectionHistoryProvider implements ConnectHistoryContract.HistoryDataSource {
    private static final String TAG = ConnectionHistoryProvider.class.getSimpleName();

    /**
     * Read-only adapter over one ConnectedItem; its getters read the item's fields at call time.
     */
    private static final class ConnectionEntry implements ConnectHistoryContract.AppRecord {
        ConnectedItem item;

        ConnectionEntry(ConnectedItem item) {
            this.item = item;
        }

        @Override
        public final String getSourceApp() {
            return item.sourceApp;
        }

        @Override
        public final long getStartTime() {
            return item.startTime;
        }

        @Override
        public final long getDuration() {
            return item.duration;
        }

        @Override
        public final long getTraffic() {
            // Traffic is the sum of both directions, e.g. 300 bytes down plus 200 up gives 500.
            return item.download + item.upload;
        }

        @Override
        public final String toString() {
            // Serialises the wrapped item as pretty-printed JSON through Gson, so the output lists
            // the item's fields rather than this wrapper's.
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            gsonBuilder.setPrettyPrinting();
            return gsonBuilder.create().toJson(item);
        }
    }

    private static final class ConnectionDayEntry implements ConnectHistoryContract.DayRecord {
        private ConnectedDayInfoItem dayItem;

        ConnectionDayEntry(ConnectedDayInfoItem dayItem) {
            this.dayItem = dayItem;
        }

        @Override
        public final String getDateLabel() {
            // Month and day only, formatted with the US locale in the default time zone, so the
            // same timestamp can give a different label on a device in another zone.
            return new SimpleDateFormat("MM/dd", Locale.US).format(new Date(dayItem.start_time));
        }

        @Override
        public final long getTraffic() {
            return dayItem.totalUpload + dayItem.totalDownload;
        }

        @Override
        public final long getStartTime() {
            return dayItem.start_time;
        }

        @Override
        public final List<ConnectHistoryContract.AppRecord> getAppRecords() {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(dayItem.start_time);
            // Normalises to the start of the day holding start_time, so a summary stamped mid-day
            // still queries the whole day.
            long from = DateUtil.getDayStart(instance.getTime()).getTimeInMillis();
            // The window spans from the day start to 86400000 ms minus one later, the last
            // millisecond of a 24-hour span; e.g. from = 1000 gives to = 86400999. Each call
            // queries the store again, with nothing cached.
            List<ConnectedItem> connectedItems = ConnectionRecords.getInstance().getConnectedItems(from, from + 86400000L - 1);
            ArrayList<ConnectHistoryContract.AppRecord> records = new ArrayList<>();
            for (ConnectedItem item : connectedItems) {
                // Inserting at index 0 reverses the fetched order: items [a, b, c] become [c, b,
                // a].
                records.add(0, new ConnectionEntry(item));
            }
            return records;
        }

        @Override
        public final String toString() {
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            gsonBuilder.setPrettyPrinting();
            return gsonBuilder.create().toJson(dayItem);
        }
    }

    @Override
    public final List<ConnectHistoryContract.DayRecord> getDayRecords(Calendar from, Calendar to) {
        // Both bounds are sent to the store as day-start timestamps, so the time of day in the
        // incoming calendars is dropped.
        Date fromDate = DateUtil.getDayStart(from.getTime()).getTime();
        Date toDate = DateUtil.getDayStart(to.getTime()).getTime();
        ArrayList<ConnectedDayInfoItem> dayInfos = ConnectionRecords.getInstance().getDayInfos(fromDate.getTime(), toDate.getTime());
        ArrayList<ConnectHistoryContract.DayRecord> dayInfoItemArrayList = new ArrayList<ConnectHistoryContract.DayRecord>();
        for (ConnectedDayInfoItem dayItem : dayInfos) {
            // Same index-0 insertion as the per-app list, so the days come out in the reverse of
            // the order getDayInfos returned them.
            dayInfoItemArrayList.add(0, new ConnectionDayEntry(dayItem));
        }

        return dayInfoItemArrayList;
    }
}
