/*
 * Butter Knife binder that fills five view fields of an AutoConnAppListView from the given source
 * view by id. unbind nulls the same fields and drops the target, and it works only the first time.
 */
package com.cmcm.freevpn.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.ui.view.CustomAnimExpandListView;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

import free.vpn.usa.unlock.proxy.leopard.R;

public class AutoConnAppListView_ViewBinding implements Unbinder {
    private AutoConnAppListView target;

    public AutoConnAppListView_ViewBinding(AutoConnAppListView target, View source) {
        this.target = target;

        // A missing id, or a view of the wrong type for the typed lookups, makes binding throw.
        // The quoted text names the field in that message.
        target.mHeaderView = Utils.findRequiredView(source, R.id.auto_conn_header, "field 'mHeaderView'");
        target.mAutoConnToggleSwitchBtn = Utils.findRequiredViewAsType(source, R.id.auto_conn_toggle_switch_btn, "field 'mAutoConnToggleSwitchBtn'", ToggleSwitchButton.class);
        target.mLoadingView = Utils.findRequiredView(source, R.id.auto_conn_loading_view, "field 'mLoadingView'");
        target.mLoadingProgressView = Utils.findRequiredViewAsType(source, R.id.auto_conn_loading_progress_view, "field 'mLoadingProgressView'", VPNLoadingView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", CustomAnimExpandListView.class);
    }

    @Override
    public void unbind() {
        AutoConnAppListView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first means any repeat unbind finds null and throws
        // IllegalStateException.
        this.target = null;

        target.mHeaderView = null;
        target.mAutoConnToggleSwitchBtn = null;
        target.mLoadingView = null;
        target.mLoadingProgressView = null;
        target.mListView = null;
    }
}
