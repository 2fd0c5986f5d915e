// Generated code from Butter Knife. Do not modify!
package com.cmcm.freevpn.ui.view;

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
 * Finds the two score text views of a MainTaskItemView inside a source view, stores them on the
 * target, and clears them again on unbind. The constructor fills both fields. unbind may be called
 * only once per binding.
 */
public class MainTaskItemView_ViewBinding implements Unbinder {
  private MainTaskItemView target;

  @UiThread
  public MainTaskItemView_ViewBinding(MainTaskItemView target) {
    // The target view itself is the root searched for both ids.
    this(target, target);
  }

  @UiThread
  public MainTaskItemView_ViewBinding(MainTaskItemView target, View source) {
    this.target = target;

    target.mTvTotalScore = Utils.findRequiredViewAsType(source, R.id.total_score, "field 'mTvTotalScore'", TextView.class);
    target.mTvTodayScore = Utils.findRequiredViewAsType(source, R.id.today_score, "field 'mTvTodayScore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTaskItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind call fail at the null check above.
    this.target = null;

    target.mTvTotalScore = null;
    target.mTvTodayScore = null;
  }
}
