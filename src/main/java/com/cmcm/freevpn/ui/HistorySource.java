/*
 * Supplies the history Single: when subscribed, it asks the presenter's data source for day
 * records in a window around the current time and emits that list once.
 */
package com.cmcm.freevpn.ui;

import com.cmcm.freevpn.ui.history.ConnectHistoryContract;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class HistorySource implements SingleOnSubscribe<List<ConnectHistoryContract.DayRecord>> {
    final HistoryPresenter presenter;

    HistorySource(HistoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void subscribe(SingleEmitter<List<ConnectHistoryContract.DayRecord>> emitter) {
        // The window runs from 10 days before now to 10 days after; e.g. day 15 of the year gives
        // days 5 to 25, which the data source then moves to day starts.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(new Date(System.currentTimeMillis()));
        fromCalendar.add(Calendar.DAY_OF_YEAR, -10);
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(new Date(System.currentTimeMillis()));
        toCalendar.add(Calendar.DAY_OF_YEAR, 10);
        List<ConnectHistoryContract.DayRecord> dayRecordList = this.presenter.dataSource.getDayRecords(fromCalendar, toCalendar);
        // Emits exactly one result. An exception thrown by getDayRecords above escapes subscribe,
        // and Single.create passes it to the error consumer.
        emitter.onSuccess(dayRecordList);

    }
}
