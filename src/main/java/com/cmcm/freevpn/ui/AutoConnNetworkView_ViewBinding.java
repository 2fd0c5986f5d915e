/*
 * Binds AutoConnNetworkView's two row views by id and routes their clicks to target.onClick
 * through DebouncingOnClickListener. The binder keeps its own references to both rows. That way
 * unbind can still detach the click listeners after it has nulled the target's fields, and unbind
 * succeeds only once.
 */
package com.cmcm.freevpn.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class AutoConnNetworkView_ViewBinding implements Unbinder {
    private AutoConnNetworkView target;
    private View freeSwitchView;
    private View passwordSwitchView;

    public AutoConnNetworkView_ViewBinding(final AutoConnNetworkView target, View source) {
        this.target = target;

        View view;
        // The row must exist in the source or binding throws. The message names both the field and
        // the click method bound to it.
        view = Utils.findRequiredView(source, R.id.network_free, "field 'mFreeNetworkSwitchView' and method 'onClick'");
        target.mFreeNetworkSwitchView = view;
        freeSwitchView = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a fast double tap toggles the flag only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.network_need_password, "field 'mPasswordNetworkSwitchView' and method 'onClick'");
        target.mPasswordNetworkSwitchView = view;
        passwordSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AutoConnNetworkView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a second unbind throw IllegalStateException.
        this.target = null;

        target.mFreeNetworkSwitchView = null;
        target.mPasswordNetworkSwitchView = null;

        // The binder's own references are used here because the target's fields were nulled just
        // above.
        freeSwitchView.setOnClickListener(null);
        freeSwitchView = null;
        passwordSwitchView.setOnClickListener(null);
        passwordSwitchView = null;
    }
}
