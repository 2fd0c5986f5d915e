// Generated code from Butter Knife. Do not modify!
package com.cmcm.freevpn.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import free.vpn.usa.unlock.proxy.leopard.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Wires the six view fields of AppRecordViewHolder to views in the row. ButterKnife.bind in that
 * holder's constructor finds this class by the holder's binary class name plus _ViewBinding.
 */
public class ConnectHistoryAdapter$AppRecordViewHolder_ViewBinding implements Unbinder {
  private ConnectHistoryAdapter.AppRecordViewHolder target;

  @UiThread
  public ConnectHistoryAdapter$AppRecordViewHolder_ViewBinding(ConnectHistoryAdapter.AppRecordViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // has another type, so the layout must contain all six ids.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'mIcon'", ImageView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.app_date, "field 'mDate'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.app_time, "field 'mTime'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.app_duration, "field 'mDuration'", TextView.class);
    target.mTraffic = Utils.findRequiredViewAsType(source, R.id.app_traffic, "field 'mTraffic'", TextView.class);
    target.mJsonDataView = Utils.findRequiredViewAsType(source, R.id.json_data, "field 'mJsonDataView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectHistoryAdapter.AppRecordViewHolder target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the holder no longer references the row's views.
    target.mIcon = null;
    target.mDate = null;
    target.mTime = null;
    target.mDuration = null;
    target.mTraffic = null;
    target.mJsonDataView = null;
  }
}
