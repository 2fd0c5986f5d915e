/*
 * Builds one EssentialCallbacks object that gives the essential library three host hooks: process
 * and identity answers, a preference store, and a log initializer. Each hook forwards to the app's
 * own singletons (ProcessInfo, DeviceInfo2, PrefManager, AppLogger), so the holder keeps no state
 * besides the callbacks field. The constructor does all the wiring, and callers read callbacks
 * afterwards.
 */
package com.cmcm.freevpn.callback;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.talmetec.events.EventReporter;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ProcessInfo;
import com.cmcm.freevpn.analytics.MainDataReport;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.DeviceInfo2;
import com.cmsecurity.essential.callback.AppInfoProvider;
import com.cmsecurity.essential.callback.EssentialCallbacks;
import com.cmsecurity.essential.callback.LogInitializer;
import com.cmsecurity.essential.callback.PrefProvider;
import com.facebook.appevents.AppEventsLogger;

/**
 * 对接上层app的相关回调实现类
 */
@Keep
public final class CallbackHolder {

  public EssentialCallbacks callbacks;


  public CallbackHolder() {
    callbacks = new EssentialCallbacks(new AppInfoProvider() {
      /**
       * 外部判断是否在当前进程使用上层callback
       *
       * @return 是否在当前进程使用上层callback
       */
      @Override
      public final boolean useHostCallbackInProcess() {
        // The host callbacks are used only when running in the VPN service process; every other
        // process gets false.
        return ProcessInfo.isVpnServiceProcess();
      }

      /**
       * 获取进程标识后缀名 例如':xxxx'
       */
      @Override
      public final String getProcessSuffix() {
        return ProcessInfo.getProcessSuffix();
      }

      /**
       * 上层获取tag id
       */
      @Override
      public final String getTagId() {
        // The tag id is the device UUID read through the application singleton, so the application
        // instance must exist before this is called.
        return DeviceInfo2.getUuid(FreeVPNApplication.getInstance());
      }

      /**
       * 上层获取channel id
       */
      @Override
      public final String getChannelId() {
        return "11";
      }

      /**
       * 第一次launch操作
       */
      @Override
      public final void onFirstLaunch() {
        //上报
        new MainDataReport().reportToday();
        // fb sdk 里打daily_active
        try {
          // The event is logged only if EventReporter.initSdk() reports success, and any Throwable
          // on this path is swallowed so first-launch reporting cannot crash the caller.
          if (EventReporter.initSdk()) {
            final Context context = FreeVPNApplication.getInstance();
            final AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // The device info bundle is built once and cached in EventReporter.deviceInfo, so
            // later calls reuse the same bundle.
            if (EventReporter.deviceInfo == null) {
              Bundle deviceBundle = new Bundle();
              EventReporter.addDeviceInfo(deviceBundle);
              EventReporter.deviceInfo = deviceBundle;
            }

            logger.logEvent("daily_active", EventReporter.deviceInfo);
            AppEventsLogger.onContextStop();
          }
        } catch (Throwable ignore) {
        }
      }
    }, new PrefProvider() {
      @Override
      public final void putString(String key, String value) {
        PrefManager.getInstance().putString(key, value);
      }

      @Override
      public final String getString(String key, String defaultValue) {
        return PrefManager.getInstance().getString(key, defaultValue);
      }

      @Override
      public final void putInt(String key, int value) {
        PrefManager.getInstance().putInt(key, value);
      }

      @Override
      public final int getInt(String key) {
        // A missing key reads as 0, because this interface method takes no default from the
        // caller.
        return PrefManager.getInstance().getInt(key, 0);
      }

      @Override
      public final boolean getBoolean(String key, boolean defaultValue) {
        return PrefManager.getInstance().getBoolean(key, defaultValue);
      }

      @Override
      public final void putLong(String key, long value) {
        PrefManager.getInstance().putLong(key, value);
      }

      @Override
      public final long getLong(String key, long defaultValue) {
        return PrefManager.getInstance().getLong(key, defaultValue);
      }
    }, new LogInitializer() {
      @Override
      public final void initLog() {
        AppLogger.init();
      }
    });
  }

}
