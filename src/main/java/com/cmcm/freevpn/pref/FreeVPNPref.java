/*
 * A singleton front for PrefManager's shared preferences: every method reads or writes one key
 * there, and plain strings go through under the caller's keys. The auto-connect card keeps four
 * keys (clicked, handled, show count, last shown time), and markAutoConnectShown updates two of
 * them together.
 */
package com.cmcm.freevpn.pref;

/**
 * The auto-connect card's state and the location cache, kept in PrefManager's preferences.
 */
public final class FreeVPNPref {
    private static final FreeVPNPref INSTANCE = new FreeVPNPref();

    private FreeVPNPref() {
    }

    public static FreeVPNPref getIns() {
        return INSTANCE;
    }

    public String getString(String key, String defValue) {
        return PrefManager.getInstance().getString(key, defValue);
    }

    public void putString(String key, String value) {
        PrefManager.getInstance().putString(key, value);
    }

    public boolean hasRated() {
        return PrefManager.getInstance().getBoolean("has_rated", false);
    }

    public boolean hasClickedAutoConnect() {
        return PrefManager.getInstance().getBoolean("auto_connect_card_clicked", false);
    }

    public void markAutoConnectClicked() {
        PrefManager.getInstance().putBoolean("auto_connect_card_clicked", true);
    }

    public void markAutoConnectHandled() {
        PrefManager.getInstance().putBoolean("auto_connect_card_handled", true);
    }

    public int getShowCount() {
        return PrefManager.getInstance().getInt("auto_connect_card_show_count", 0);
    }

    public long getLastShownTime() {
        return PrefManager.getInstance().getLong("auto_connect_card_last_shown_time", 0L);
    }

    /**
     * The count is read and then written back plus one, e.g. 0 becomes 1, and the time is
     * wall-clock milliseconds taken at the call.
     */
    public void markAutoConnectShown() {
        PrefManager.getInstance().putInt("auto_connect_card_show_count", getShowCount() + 1);
        PrefManager.getInstance().putLong("auto_connect_card_last_shown_time", System.currentTimeMillis());
    }
}
