package com.cmcm.freevpn.ui.history;

import java.util.Calendar;
import java.util.List;

/**
 * The connection history screen: the view shows day records and one day's app records, the
 * presenter loads them from the data source.
 */
public interface ConnectHistoryContract {

    interface ConnectHistoryView {
        void showDayRecords(List<DayRecord> records);

        void showDayDetail(DayRecord record);
    }

    interface ConnectHistoryPresenter {
        void loadHistory();

        void onDaySelected(DayRecord record);
    }

    interface HistoryDataSource {
        /**
         * The days between from and to, whole days, newest last.
         */
        List<DayRecord> getDayRecords(Calendar from, Calendar to);
    }

    /**
     * One day's totals.
     */
    interface DayRecord {
        /**
         * The day as MM/dd.
         */
        String getDateLabel();

        /**
         * Bytes up and down.
         */
        long getTraffic();

        /**
         * The day's local midnight, in millis.
         */
        long getStartTime();

        List<AppRecord> getAppRecords();
    }

    /**
     * One connection of that day.
     */
    interface AppRecord {
        /**
         * The package that started the connection.
         */
        String getSourceApp();

        long getStartTime();

        long getDuration();

        long getTraffic();
    }
}
