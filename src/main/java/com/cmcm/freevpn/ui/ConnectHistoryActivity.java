/*
 * Lists connection history grouped by day in a RecyclerView. onCreate sets up the title bar and
 * the layout manager, then creates a HistoryPresenter with this activity as its view and asks it
 * to load history. Results arrive through the ConnectHistoryView methods: showDayRecords builds
 * the adapter, and showDayDetail changes that same adapter, so showDayRecords must run first.
 */
package com.cmcm.freevpn.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.ui.adapters.ConnectHistoryAdapter;
import com.cmcm.freevpn.ui.history.ConnectHistoryContract;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;
import com.cmcm.freevpn.util.AppLogger;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.List;

public class ConnectHistoryActivity extends BaseAppCompatActivity implements ConnectHistoryContract.ConnectHistoryView {

    private static final String TAG = ConnectHistoryActivity.class.getSimpleName();

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    public ConnectHistoryContract.ConnectHistoryPresenter presenter;
    private ConnectHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_history);
        ButterKnife.bind(this);
        TitleBar title = (TitleBar) findViewById(R.id.title_bar);
        TitleBarBuilder barBuilder = TitleBarBuilder.create(title);
        // A back tap finishes the activity, and the left title is set to fixed text.
        barBuilder.setBackgroundColor(ContextCompat.getColor(this, R.color.gen_primary_color))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .leftTitle.setText("Connect History(tmp)");
        // The layout manager is set before presenter.loadHistory(), so records delivered at start can be
        // laid out.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        presenter = new HistoryPresenter(this, new ConnectionHistoryProvider());
        presenter.loadHistory();
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{
                R.id.title_bar,
        };
    }

    @Override
    public final void showDayRecords(List<ConnectHistoryContract.DayRecord> uiRecords) {
        // Each call creates a new adapter, which drops any selected day held by the previous one.
        historyAdapter = new ConnectHistoryAdapter(this, uiRecords, mRecyclerView);
        mRecyclerView.setAdapter(historyAdapter);
    }

    @Override
    public final void showDayDetail(ConnectHistoryContract.DayRecord dayRecord) {
        // debug message, built but not written anywhere
        new StringBuilder().append(dayRecord.getDateLabel()).append(", bytes: ").append(dayRecord.getTraffic());
        AppLogger.init();
        // Reuses the adapter built by showDayRecords, so historyAdapter is null if that has not
        // run yet. The app records list is cleared and refilled in place before the adapter is
        // notified.
        ConnectHistoryAdapter adapter = this.historyAdapter;
        adapter.selectedDay = dayRecord;
        adapter.appRecords.clear();
        adapter.appRecords.addAll(dayRecord.getAppRecords());
        adapter.notifyDataSetChanged();
    }
}
