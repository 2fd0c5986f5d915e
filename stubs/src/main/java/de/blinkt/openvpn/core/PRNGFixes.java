/*
 * Stand-in for ics-openvpn's PRNGFixes (de.blinkt.openvpn.core, not served by any registry). The fixes it stands
 * for mend the SecureRandom of Android 4.1 to 4.3; on the Android this build runs on (API 35) there is nothing to
 * mend, so apply() leaves the providers as they are.
 */
package de.blinkt.openvpn.core;

public final class PRNGFixes {
    private PRNGFixes() {
    }

    public static void apply() {
    }
}
