// Generated code from Butter Knife. Do not modify!
package com.cmcm.freevpn.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import free.vpn.usa.unlock.proxy.leopard.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Wires DaySummaryViewHolder's title and JSON text views to the inflated summary layout.
 * ButterKnife locates this class through the holder's binary class name.
 */
public class ConnectHistoryAdapter$DaySummaryViewHolder_ViewBinding implements Unbinder {
  private ConnectHistoryAdapter.DaySummaryViewHolder target;

  @UiThread
  public ConnectHistoryAdapter$DaySummaryViewHolder_ViewBinding(ConnectHistoryAdapter.DaySummaryViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view that is not a TextView throws IllegalStateException with the quoted
    // field name.
    target.mDayTitle = Utils.findRequiredViewAsType(source, R.id.day_title, "field 'mDayTitle'", TextView.class);
    target.mJsonDataView = Utils.findRequiredViewAsType(source, R.id.json_data, "field 'mJsonDataView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectHistoryAdapter.DaySummaryViewHolder target = this.target;
    // A repeated unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDayTitle = null;
    target.mJsonDataView = null;
  }
}
