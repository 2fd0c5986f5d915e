/*
 * A pager page with two toggle rows controlling auto-connect on open Wi-Fi and on password Wi-Fi.
 * bindViews binds the row views, finds the switch and description inside each row, and loads both
 * flags from PrefManager. Clicks toggle the in-memory flags and switch visuals. onPause writes
 * both flags back and reports an event for each flag that is on.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.view.BasePage;

import free.vpn.usa.unlock.proxy.leopard.R;

public class AutoConnNetworkView extends BasePage {
    private static final String TAG = AutoConnAppListView.class.getSimpleName();

    @BindView(R.id.network_free) protected View mFreeNetworkSwitchView;
    @BindView(R.id.network_need_password) protected View mPasswordNetworkSwitchView;
    private ToggleSwitchButton freeSwitch;
    private ToggleSwitchButton passwordSwitch;
    private TextView freeDescription;
    private TextView passwordDescription;
    private boolean freeWifiOn = false;
    private boolean passwordWifiOn = false;

    @Override
    public int getLayoutId() {
        return R.layout.view_anto_conn_network;
    }

    public AutoConnNetworkView(Context context) {
        super(context);
    }

    @Override
    public final void bindViews() {
        // Binding must come first: the row fields stay null until ButterKnife.bind assigns them,
        // and they are used right below.
        ButterKnife.bind(this);
        super.onFinishInflate();

        // Both rows contain children with the same ids, so each lookup is scoped to its row to get
        // two distinct switches and descriptions.
        freeSwitch = (ToggleSwitchButton) mFreeNetworkSwitchView.findViewById(R.id.toggle_switch_btn);
        passwordSwitch = (ToggleSwitchButton) mPasswordNetworkSwitchView.findViewById(R.id.toggle_switch_btn);

        freeDescription = (TextView) mFreeNetworkSwitchView.findViewById(R.id.description);
        passwordDescription = (TextView) mPasswordNetworkSwitchView.findViewById(R.id.description);

        // Each flag defaults to false when it has never been saved.
        freeWifiOn = PrefManager.getInstance().getBoolean("auto_conn_free_wifi_switch", false);
        passwordWifiOn = PrefManager.getInstance().getBoolean("auto_conn_password_wifi_switch", false);

        freeSwitch.setChecked(freeWifiOn);
        passwordSwitch.setChecked(passwordWifiOn);

        freeDescription.setText("Connected to Wi-Fi without password");
        passwordDescription.setText("Connected to Wi-Fi with password");
    }

    @OnClick({R.id.network_free, R.id.network_need_password})
    public void onClick(View view) {
        // Clicks only flip the in-memory flags and the switch visuals. Nothing is saved until
        // onPause.
        if (mFreeNetworkSwitchView != null && mFreeNetworkSwitchView.getId() == view.getId()) {
            // Row identity is decided by comparing view ids, so the two rows must keep distinct
            // ids.
            freeWifiOn = !freeWifiOn;
            freeSwitch.setChecked(freeWifiOn);
        } else if (mPasswordNetworkSwitchView != null && mPasswordNetworkSwitchView.getId() == view.getId()) {
            passwordWifiOn = !passwordWifiOn;
            passwordSwitch.setChecked(passwordWifiOn);
        }
    }

    /**
     * Maps a row id to its preference key. Any other id is ignored.
     */
    private static void saveSwitch(int id, boolean saveOn) {
        switch (id) {
            case R.id.network_free:
                PrefManager.getInstance().putBoolean("auto_conn_free_wifi_switch", saveOn);
                break;
            case R.id.network_need_password:
                PrefManager.getInstance().putBoolean("auto_conn_password_wifi_switch", saveOn);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPause() {
        // Both flags are written on every pause, even when they did not change.
        saveSwitch(R.id.network_free, freeWifiOn);
        saveSwitch(R.id.network_need_password, passwordWifiOn);

        // The events are sent on each pause while a flag is on, not only when it was just switched
        // on.
        if (freeWifiOn) {
            StatsReporter.getInstance();
            StatsReporter.reportEvent(1007);
        }
        if (passwordWifiOn) {
            StatsReporter.getInstance();
            StatsReporter.reportEvent(1008);
        }
    }
}
