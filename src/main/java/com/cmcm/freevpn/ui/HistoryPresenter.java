/*
 * Connects the history view to its data source. loadHistory runs HistorySource on an I/O thread
 * and delivers the resulting day list to the view on the Android main thread. Selecting a day is
 * passed straight to the view's detail display.
 */
package com.cmcm.freevpn.ui;

import com.cmcm.freevpn.ui.history.ConnectHistoryContract;
import com.cmcm.freevpn.util.AppLogger;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.List;

class HistoryPresenter implements ConnectHistoryContract.ConnectHistoryPresenter {

    private static final String TAG = HistoryPresenter.class.getSimpleName();

    private ConnectHistoryContract.ConnectHistoryView view;
    /**
     * Package-visible because HistorySource reads it from the I/O thread.
     */
    ConnectHistoryContract.HistoryDataSource dataSource;

    HistoryPresenter(ConnectHistoryContract.ConnectHistoryView view, ConnectHistoryContract.HistoryDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    @Override
    public final void loadHistory() {
        // Single.create runs HistorySource.subscribe on the io scheduler; observeOn moves the
        // result to the main thread, so the view's methods are called on the UI thread.
        Single.create(new HistorySource(this))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<ConnectHistoryContract.DayRecord>>() {
                @Override
                public final void accept(List<ConnectHistoryContract.DayRecord> dayRecordList) {
                    view.showDayRecords(dayRecordList);
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable throwable) {
                    // On failure only AppLogger.init() runs, so the view receives no call and
                    // keeps showing what it had.
                    AppLogger.init();
                }
            });
    }

    @Override
    public final void onDaySelected(ConnectHistoryContract.DayRecord dayRecord) {
        view.showDayDetail(dayRecord);
    }
}
