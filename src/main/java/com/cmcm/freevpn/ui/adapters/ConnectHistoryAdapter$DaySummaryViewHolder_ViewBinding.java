package com.cmcm.freevpn.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Both ids are required in the day summary layout. A missing one makes binding throw, naming the
 * field.
 */
public class ConnectHistoryAdapter$DaySummaryViewHolder_ViewBinding implements Unbinder {
  private ConnectHistoryAdapter.DaySummaryViewHolder target;

  public ConnectHistoryAdapter$DaySummaryViewHolder_ViewBinding(ConnectHistoryAdapter.DaySummaryViewHolder target,
      View source) {
    this.target = target;

    target.mDayTitle = Utils.findRequiredViewAsType(source, R.id.day_title, "field 'mDayTitle'", TextView.class);
    target.mJsonDataView = Utils.findRequiredViewAsType(source, R.id.json_data, "field 'mJsonDataView'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectHistoryAdapter.DaySummaryViewHolder target = this.target;
    // Unbinding twice throws. Afterwards the holder's fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDayTitle = null;
    target.mJsonDataView = null;
  }
}
