package com.cmcm.freevpn.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.region.RegionQuotaTracker;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The app's settings and small state, kept in the default SharedPreferences of the application
 * context that FreeVPNApplication hands to init() when its process starts. The named accessors
 * read and write the same keys that other code reads and writes through the generic ones.
 */
public final class PrefManager {
    private static Context appContext;
    private static PrefManager sInstance;

    private final SharedPreferences prefs;

    private PrefManager(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PrefManager getInstance() {
        if (sInstance == null) {
            if (appContext == null) {
                throw new IllegalStateException("PrefManager.init was not called");
            }
            sInstance = new PrefManager(appContext);
        }
        return sInstance;
    }

    public static PrefManager instance() {
        return getInstance();
    }

    // Day strings such as "2024-05-31"; two calls on the same local day give equal strings.
    public static String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    public static String formatDay(Calendar calendar) {
        return formatDate(calendar);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        putLong(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    // Written by the install-referrer receiver (utm_source).
    public String getChannelId() {
        return getString("gp_channel", "");
    }

    // Written by the install-referrer receiver and by the main activity's InstallChannelTask.
    public String getInstallChannel() {
        return getString("vpn_install_channel", "");
    }

    // Written by RegionManager.setCurrentRegion.
    public String getCurrentRegionJson() {
        return getString("REGION_PROFILE_CURRENT", "");
    }

    // Written when a connection reaches state 7.
    public String getVirtualIp() {
        return getString("vpn_server_virtual_ip", "");
    }

    // The points one credit claim gives; a rewarded ad gives a multiple of it.
    public int getCurrentUserDuration() {
        return getInt("GET_CREDIT_EACH_SCORE", 0);
    }

    public void setAutoConnectSwitch(boolean on) {
        putBoolean("auto_connect_switch", on);
    }

    // Seconds left before credit can be claimed again; the points page ticks it down.
    public void setCountDownTime(int seconds) {
        putInt("COUNT_DOWN_TIME", seconds);
    }

    // Only while no countdown runs, so a second ticking chain is never started.
    public boolean shouldStartCountDown() {
        return getInt("COUNT_DOWN_TIME", 0) == 0;
    }

    // Forgets when the credit task's ad was last shown.
    public void clearRewardState() {
        prefs.edit().remove("POST_TASK_ADMOB_SHOW_TIME_NEW").apply();
    }

    public long getLastScoreTime() {
        return getLong("last_score_time", 0L);
    }

    public void setLastScoreTime(long time) {
        putLong("last_score_time", time);
    }

    public boolean isScoreExpired() {
        return getBoolean("score_refresh_needed", false);
    }

    public void setScoreRefreshNeeded(boolean needed) {
        putBoolean("score_refresh_needed", needed);
    }

    public void setInviteRewardShown(boolean shown) {
        putBoolean("invite_reward_shown", shown);
    }

    // Quick-connect is the easy-connect setting.
    public boolean isQuickConnectMode() {
        return getBoolean("is_easy_connect_enabled", false);
    }

    public void setReconnectTimestamp(long time) {
        putLong("reconnect_timestamp", time);
    }

    /**
     * The number of connections made so far; with count true, one more is counted first. The
     * usage prompt after connecting waits for this count, and 3 brings the grading hint.
     */
    public int getNotifyMode(boolean count) {
        int connected = getInt("connected_count_after_v153", 0);
        if (count) {
            connected++;
            putInt("connected_count_after_v153", connected);
        }
        return connected;
    }

    public boolean isLocationBalloonEnabled() {
        return getBoolean("location_balloon_enabled", false);
    }

    public boolean isConnDropPromptDisabled() {
        return getBoolean("conn_drop_prompt_disabled", false);
    }

    public void setConnDropCount(long count) {
        putLong("conn_drop_count", count);
    }

    public void setConnDropPromptTime(long time) {
        putLong("conn_drop_prompt_time", time);
    }

    // The check-in dialog is the sign-in prompt: both names share one key.
    public static long getLastSignInPromptTime() {
        return getInstance().getLong("check_in_show_time", 0L);
    }

    public static void setCheckInShowTime(long time) {
        getInstance().putLong("check_in_show_time", time);
    }

    // A drop that the service reported (command 3) and that no drop prompt has answered yet.
    public static boolean isUsagePromptAllowed() {
        return getInstance().getLong("task_connect_time", 0L) > getInstance().getLong("conn_drop_prompt_time", 0L);
    }

    public static boolean isWelcomeShown() {
        return getInstance().getBoolean("welcome_shown", false);
    }

    public static void setLastWelcomeTime(long time) {
        getInstance().putLong("last_welcome_time", time);
    }

    public static boolean isVip() {
        return getInstance().getBoolean("is_vip", false);
    }

    public static boolean isBlackFridayEnabled() {
        return getInstance().getBoolean("black_friday_enabled", false);
    }

    public static void setEntryFlag(boolean flag) {
        getInstance().putBoolean("entry_flag", flag);
    }

    // When the service last reported a dropped connection (command 3).
    public static void saveTimestamp(long time) {
        getInstance().putLong("task_connect_time", time);
    }

    // The cloud's token and user as the last login or user call gave them, kept as JSON; null
    // until the first login.
    public Token getToken() {
        return fromJson("cloud_token", Token.class);
    }

    public void saveToken(Token token) {
        putString("cloud_token", new Gson().toJson(token));
    }

    public UserInfo getUserInfo() {
        return fromJson("cloud_user_info", UserInfo.class);
    }

    public void saveUserInfo(UserInfo userInfo) {
        putString("cloud_user_info", new Gson().toJson(userInfo));
    }

    // The key that RegionManager.loadFromCache reads.
    public void saveRegionList(OvpnRegionList regionList) {
        putString("free_vpn_region_list_v3", new Gson().toJson(regionList));
    }

    // Connect counts per region; a new tracker when none is stored or it can't be read.
    public RegionQuotaTracker getQuotaTracker() {
        RegionQuotaTracker tracker = fromJson("region_quota_tracker", RegionQuotaTracker.class);
        return tracker != null ? tracker : new RegionQuotaTracker();
    }

    public void saveQuotaTracker(RegionQuotaTracker tracker) {
        putString("region_quota_tracker", tracker.toString());
    }

    private <T> T fromJson(String key, Class<T> type) {
        String json = getString(key, "");
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
