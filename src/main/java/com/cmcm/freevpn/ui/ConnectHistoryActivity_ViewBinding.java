/*
 * Binds the recycler_view id in the source view to ConnectHistoryActivity.mRecyclerView and clears
 * the field on unbind, which throws if it is called a second time.
 */
package com.cmcm.freevpn.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class ConnectHistoryActivity_ViewBinding implements Unbinder {
    private ConnectHistoryActivity target;

    public ConnectHistoryActivity_ViewBinding(ConnectHistoryActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ConnectHistoryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
