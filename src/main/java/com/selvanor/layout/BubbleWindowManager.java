package com.selvanor.layout;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BubbleWindowManager
{
  private static final int hardwareAccelFlag;
  private static final String TAG = BubbleWindowManager.class.getSimpleName();
  public KeyguardManager keyguardManager;
  private LayoutCoordinator coordinator;
  public List<Bubble> bubbles = new ArrayList();
  private BubbleListener listener;
  public boolean released = false;
  public boolean inited = false;
  public Context context;
  public WindowManager windowManager;
  public TrashView trashView;
  /**
   * Forwards configuration changes to every bubble in the list, including ones whose addView
   * failed.
   */
  public BroadcastReceiver configReceiver = new CmsBaseReceiver()
  {
    @Override
    public final void onPreHandle(Context receiverContext, Intent intent)
    {
      if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED"))
      {
        Iterator iterator = BubbleWindowManager.this.bubbles.iterator();
        while (iterator.hasNext())
        {
          Bubble bubble = (Bubble)iterator.next();
          bubble.handleConfigurationChange();
        }
      }
    }
  };

  static
  {
    // WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, added only on API 11 and later.
    hardwareAccelFlag = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
  }

  public BubbleWindowManager(Context context, BubbleListener listener)
  {
    this.context = context;
    this.listener = listener;
    this.windowManager = ((WindowManager)context.getSystemService("window"));
    this.keyguardManager = ((KeyguardManager)context.getSystemService("keyguard"));
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
    // A failed registration is ignored; bubbles then get no configuration callbacks.
    try
    {
      this.context.registerReceiver(this.configReceiver, filter);
      return;
    }
    catch (Exception exception)
    {
    }
  }

  public final void showTrash(TrashView trash, boolean visible, boolean layoutInScreen, int... actionIds)
  {
    if ((this.released) || (trash == null))
      return;
    this.trashView = trash;
    this.trashView.setWindowManager(this.windowManager);
    // Full screen, TYPE_TOAST, FLAG_LAYOUT_NO_LIMITS, translucent; the type is replaced below.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, -2);
    if (layoutInScreen)
      params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      params.flags |= hardwareAccelFlag;
    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    params.x = 0;
    params.y = 0;
    this.trashView.setViewParams(params);
    this.trashView.setVisibility(visible ? View.VISIBLE : View.GONE);
    // Ids accumulate across repeated showTrash calls on the same trash view.
    this.trashView.addActionIds(actionIds);
    WindowManager.LayoutParams viewParams = this.trashView.getViewParams();
    // Toast type when either check requires it; otherwise TYPE_SYSTEM_ERROR while the keyguard is
    // locked, TYPE_SYSTEM_ALERT when not.
    if ((!ActivityLauncher.needsToastWindow()) && (!PermissionUtil.isToastWindowRequired(this.context)))
      viewParams.type = isKeyguardLocked() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    else
      viewParams.type = WindowManager.LayoutParams.TYPE_TOAST;
    try
    {
      this.windowManager.addView(this.trashView, viewParams);
    }
    catch (Exception exception)
    {
    }
    // The coordinator is replaced even if addView failed; bubbles added earlier keep the previous
    // coordinator, or null.
    LayoutCoordinator.Builder builder = new LayoutCoordinator.Builder(this, this.listener);
    builder.coordinator.windowManager = this.windowManager;
    builder.coordinator.trashView = this.trashView;
    this.coordinator = builder.coordinator;
  }

  public final void addBubble(Bubble bubble, int x, int y, boolean fullWidth, boolean layoutInScreen)
  {
    if (this.released)
      return;
    // Wrap content, TYPE_TOAST, FLAG_NOT_FOCUSABLE so the bubble does not take key focus from the
    // window below.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, -2);
    if (fullWidth)
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
    if (layoutInScreen)
      params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      params.flags |= hardwareAccelFlag;
    // Gravity TOP|START, so x and y are offsets from the top-left corner.
    params.gravity = 8388659;
    params.x = x;
    params.y = y;
    bubble.setWindowManager(this.windowManager);
    bubble.setViewParams(params);
    bubble.setLayoutCoordinator(this.coordinator);
    // Listed before addView, so a bubble stays tracked even if attaching fails.
    this.bubbles.add(bubble);
    WindowManager.LayoutParams viewParams = bubble.getViewParams();
    if ((!ActivityLauncher.needsToastWindow()) && (!PermissionUtil.isToastWindowRequired(this.context)))
      viewParams.type = isKeyguardLocked() ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    else
      viewParams.type = WindowManager.LayoutParams.TYPE_TOAST;
    try
    {
      this.windowManager.addView(bubble, viewParams);
    }
    catch (Exception exception)
    {
    }
  }

  private boolean isKeyguardLocked()
  {
    // Reports unlocked when there is no KeyguardManager or the query throws.
    boolean locked = false;
    try
    {
      if ((this.keyguardManager != null) && (this.keyguardManager.inKeyguardRestrictedInputMode()))
        locked = true;
    }
    catch (Exception exception)
    {
    }
    return locked;
  }
}
