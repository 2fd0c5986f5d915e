package com.cmcm.freevpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Checkable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.view.AutoConnectEntrySubtitleView;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Drawer item 1. The check-in reminder (the evening notification) and the check-in prompt on launch
 * are switches; the auto-connect item opens the auto-connect settings, and its subtitle view shows
 * their state and updates itself; the three easy connect items choose when the connection
 * notification shows. The connection service reads those two preferences when it draws the
 * notification, and onSettingChanged (reached through VpnServiceManager.setProtocol) makes it
 * redraw: 2000 after connection_noti_switch changed, then 2001 easy connect on, 2002 on only while
 * connected, 2003 off.
 */
public class SettingsActivity extends BaseAppCompatActivity {
    private static final int EASY_CONNECT_ON = 1;
    private static final int EASY_CONNECT_CONNECTED_ON = 2;
    private static final int EASY_CONNECT_OFF = 3;

    ToggleSwitchButton mCheckInReminderSwitch;
    View mCheckInReminderItem;
    ToggleSwitchButton mAutoCheckInSwitch;
    View mAutoCheckInItem;
    View mAutoConnectItem;
    AutoConnectEntrySubtitleView mAutoConnectSubtitle;
    View mEasyConnectOnItem;
    View mEasyConnectConnectedOnItem;
    View mEasyConnectOffItem;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        unbinder = ButterKnife.bind(this);
        TitleBarBuilder.create((TitleBar) findViewById(R.id.title_bar))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.gen_primary_color))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle(R.string.activities_settings_title);

        // The same defaults as the readers: AlarmReceiver for the reminder, DailySignInHelper and
        // DailyCheckInDialog for the prompt.
        mCheckInReminderSwitch.setChecked(PrefManager.getInstance().getBoolean("daily_sign_in_reminder_switch", true));
        mAutoCheckInSwitch.setChecked(PrefManager.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true));
        showEasyConnectMode(getEasyConnectMode());
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{
                R.id.title_bar,
        };
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_in_reminder_item: {
                boolean on = !mCheckInReminderSwitch.isChecked();
                mCheckInReminderSwitch.setChecked(on);
                PrefManager.getInstance().putBoolean("daily_sign_in_reminder_switch", on);
                break;
            }
            case R.id.auto_check_in_item: {
                boolean on = !mAutoCheckInSwitch.isChecked();
                mAutoCheckInSwitch.setChecked(on);
                PrefManager.getInstance().putBoolean("daily_sign_in_prompt_on_launch", on);
                break;
            }
            case R.id.auto_connect_item:
                ActivityLauncher.start(this, new Intent(this, AutoConnAppListSlidingTab.class));
                break;
            case R.id.easy_connect_on:
                setEasyConnectMode(EASY_CONNECT_ON);
                break;
            case R.id.easy_connect_connected_on:
                setEasyConnectMode(EASY_CONNECT_CONNECTED_ON);
                break;
            case R.id.easy_connect_off:
                setEasyConnectMode(EASY_CONNECT_OFF);
                break;
            default:
                break;
        }
    }

    /**
     * Easy connect on keeps the notification up in every state; otherwise connection_noti_switch
     * decides whether it shows while connected. The defaults (easy connect off, switch on) read as
     * on only while connected.
     */
    private static int getEasyConnectMode() {
        if (PrefManager.getInstance().getBoolean("is_easy_connect_enabled", false)) {
            return EASY_CONNECT_ON;
        }
        if (PrefManager.getInstance().getBoolean("connection_noti_switch", true)) {
            return EASY_CONNECT_CONNECTED_ON;
        }
        return EASY_CONNECT_OFF;
    }

    private void setEasyConnectMode(int mode) {
        if (mode == getEasyConnectMode()) {
            return;
        }
        boolean notiSwitch = mode != EASY_CONNECT_OFF;
        boolean notiSwitchChanged = notiSwitch != PrefManager.getInstance().getBoolean("connection_noti_switch", true);
        PrefManager.getInstance().putBoolean("is_easy_connect_enabled", mode == EASY_CONNECT_ON);
        PrefManager.getInstance().putBoolean("connection_noti_switch", notiSwitch);
        showEasyConnectMode(mode);

        VpnServiceManager manager = VpnServiceManager.getInstance();
        if (notiSwitchChanged) {
            manager.setProtocol(2000);
        }
        manager.setProtocol(mode == EASY_CONNECT_ON ? 2001 : mode == EASY_CONNECT_CONNECTED_ON ? 2002 : 2003);
    }

    private void showEasyConnectMode(int mode) {
        ((Checkable) mEasyConnectOnItem).setChecked(mode == EASY_CONNECT_ON);
        ((Checkable) mEasyConnectConnectedOnItem).setChecked(mode == EASY_CONNECT_CONNECTED_ON);
        ((Checkable) mEasyConnectOffItem).setChecked(mode == EASY_CONNECT_OFF);
    }
}
