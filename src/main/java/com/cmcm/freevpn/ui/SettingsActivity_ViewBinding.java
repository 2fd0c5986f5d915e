/*
 * Binds the settings screen's views to a SettingsActivity using Butter Knife helpers. The
 * constructor looks up each required view in the source view, stores it in the activity's fields,
 * and wires each of the six clickable rows to the activity's single onClick method. The binding
 * keeps its own references to those rows so that unbind can later remove their listeners and null
 * the activity's view fields.
 */
package com.cmcm.freevpn.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cmcm.freevpn.ui.view.AutoConnectEntrySubtitleView;

import free.vpn.usa.unlock.proxy.leopard.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;
    /**
     * Only the rows that get a click listener are kept here; the switches and the subtitle get no
     * listener, so unbind only has to null them on the activity.
     */
    private View checkInReminderItem;
    private View autoCheckInItem;
    private View autoConnectItem;
    private View easyConnectOnItem;
    private View easyConnectConnectedOnItem;
    private View easyConnectOffItem;

    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        // The lookup throws if the id is missing or the view is not a ToggleSwitchButton, and the
        // quoted description names the field in that error.
        target.mCheckInReminderSwitch = Utils.findRequiredViewAsType(source, R.id.check_in_reminder_switch, "field 'mCheckInReminderSwitch'", ToggleSwitchButton.class);
        View view = Utils.findRequiredView(source, R.id.check_in_reminder_item, "field 'mCheckInReminderItem' and method 'onClick'");
        target.mCheckInReminderItem = view;
        checkInReminderItem = view;
        // DebouncingOnClickListener drops a repeated click that arrives before the previous one
        // has been handled; all six rows call the same target.onClick, so that method has to tell
        // them apart by the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mAutoCheckInSwitch = Utils.findRequiredViewAsType(source, R.id.auto_check_in_switch, "field 'mAutoCheckInSwitch'", ToggleSwitchButton.class);
        view = Utils.findRequiredView(source, R.id.auto_check_in_item, "field 'mAutoCheckInItem' and method 'onClick'");
        target.mAutoCheckInItem = view;
        autoCheckInItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.auto_connect_item, "field 'mAutoConnectItem' and method 'onClick'");
        target.mAutoConnectItem = view;
        autoConnectItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mAutoConnectSubtitle = Utils.findRequiredViewAsType(source, R.id.auto_connect_subtitle, "field 'mAutoConnectSubtitle'", AutoConnectEntrySubtitleView.class);
        view = Utils.findRequiredView(source, R.id.easy_connect_on, "field 'mEasyConnectOnItem' and method 'onClick'");
        target.mEasyConnectOnItem = view;
        easyConnectOnItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.easy_connect_connected_on, "field 'mEasyConnectConnectedOnItem' and method 'onClick'");
        target.mEasyConnectConnectedOnItem = view;
        easyConnectConnectedOnItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.easy_connect_off, "field 'mEasyConnectOffItem' and method 'onClick'");
        target.mEasyConnectOffItem = view;
        easyConnectOffItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // Unbind may run only once: the second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first means a repeated unbind fails fast, before any listener is
        // touched.
        this.target = null;

        target.mCheckInReminderSwitch = null;
        target.mCheckInReminderItem = null;
        target.mAutoCheckInSwitch = null;
        target.mAutoCheckInItem = null;
        target.mAutoConnectItem = null;
        target.mAutoConnectSubtitle = null;
        target.mEasyConnectOnItem = null;
        target.mEasyConnectConnectedOnItem = null;
        target.mEasyConnectOffItem = null;

        // Each listener captured the activity, so removing it stops the row views from keeping the
        // activity reachable after unbinding.
        checkInReminderItem.setOnClickListener(null);
        checkInReminderItem = null;
        autoCheckInItem.setOnClickListener(null);
        autoCheckInItem = null;
        autoConnectItem.setOnClickListener(null);
        autoConnectItem = null;
        easyConnectOnItem.setOnClickListener(null);
        easyConnectOnItem = null;
        easyConnectConnectedOnItem.setOnClickListener(null);
        easyConnectConnectedOnItem = null;
        easyConnectOffItem.setOnClickListener(null);
        easyConnectOffItem = null;
    }
}
