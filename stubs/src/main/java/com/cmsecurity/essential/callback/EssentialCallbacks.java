/*
 * Stand-in for the essential SDK's bundle of host callbacks, which no registry serves. It keeps the providers it is
 * built with and those added with addListener. init() sets up the log through each LogInitializer (the channel,
 * product and process flags need nothing more here). start() calls onFirstLaunch() on each AppInfoProvider that
 * uses host callbacks in this process, on the first such start of a day (the day is kept through the first
 * PrefProvider, else PrefsStore). Building one makes it the instance EssentialSdk.getInstance(Context) hands back.
 */
package com.cmsecurity.essential.callback;

import com.cmsecurity.essential.EssentialSdk;
import com.cmsecurity.essential.storage.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class EssentialCallbacks {

    private static final String KEY_LAST_LAUNCH_DAY = "essential_last_launch_day";

    private final CopyOnWriteArrayList<AppInfoProvider> appInfoProviders = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PrefProvider> prefProviders = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<LogInitializer> logInitializers = new CopyOnWriteArrayList<>();

    public EssentialCallbacks(AppInfoProvider appInfoProvider, PrefProvider prefProvider, LogInitializer logInitializer) {
        addListener(appInfoProvider);
        addListener(prefProvider);
        addListener(logInitializer);
        EssentialSdk.setCallbacks(this);
    }

    public void addListener(AppInfoProvider listener) {
        if (listener != null) {
            appInfoProviders.addIfAbsent(listener);
        }
    }

    public void addListener(PrefProvider listener) {
        if (listener != null) {
            prefProviders.addIfAbsent(listener);
        }
    }

    public void addListener(LogInitializer listener) {
        if (listener != null) {
            logInitializers.addIfAbsent(listener);
        }
    }

    public void init(String channelId, String productName, boolean uiProcess, boolean serviceProcess) {
        for (LogInitializer initializer : logInitializers) {
            initializer.initLog();
        }
    }

    public void start() {
        List<AppInfoProvider> hosts = new ArrayList<>();
        for (AppInfoProvider provider : appInfoProviders) {
            if (provider.useHostCallbackInProcess()) {
                hosts.add(provider);
            }
        }
        if (hosts.isEmpty()) {
            return;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String lastDay;
        if (!prefProviders.isEmpty()) {
            PrefProvider prefs = prefProviders.get(0);
            lastDay = prefs.getString(KEY_LAST_LAUNCH_DAY, "");
            prefs.putString(KEY_LAST_LAUNCH_DAY, today);
        } else {
            lastDay = PrefsStore.getInstance().getString(KEY_LAST_LAUNCH_DAY, "");
            PrefsStore.getInstance().putString(KEY_LAST_LAUNCH_DAY, today);
        }
        if (today.equals(lastDay)) {
            return;
        }
        for (AppInfoProvider provider : hosts) {
            provider.onFirstLaunch();
        }
    }
}
