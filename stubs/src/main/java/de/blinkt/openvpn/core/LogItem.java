/*
 * Stand-in for ics-openvpn's LogItem (de.blinkt.openvpn.core, not served by any registry): one line of the engine's
 * log with its level.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

public class LogItem {
    private final VpnStatus.LogLevel level;
    private final String message;

    public LogItem(VpnStatus.LogLevel level, String message) {
        this.level = level;
        this.message = message;
    }

    public String getString(Context context) {
        return message;
    }

    public VpnStatus.LogLevel getLogLevel() {
        return level;
    }

    @Override
    public String toString() {
        return level + " " + message;
    }
}
