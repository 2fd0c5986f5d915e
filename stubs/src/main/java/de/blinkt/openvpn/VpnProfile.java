/*
 * Stand-in for ics-openvpn's VpnProfile (de.blinkt.openvpn, not served by any registry): a profile as ConfigParser
 * builds it from a config text, holding the remotes it connects to and the fields the app sets before a launch.
 */
package de.blinkt.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.Connection;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_USERPASS = 3;

    public String mName;
    public String mUsername;
    public String mPassword;
    public int mAuthenticationType = TYPE_CERTIFICATES;
    /** "-1" tries without limit. */
    public String mConnectRetryMax = "-1";
    /** Apps that bypass the VPN when mAllowedAppsVpnAreDisallowed is set. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed;
    public Connection[] mConnections = new Connection[0];

    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public UUID getUUID() {
        return mUuid;
    }

    /**
     * Returns the id of the string "no_error_found" when the profile can be started, else the id of the string
     * that names what is wrong (0 when the app declares no such string).
     */
    public int checkProfile(Context context) {
        String result = mConnections.length == 0 ? "no_remote_defined" : "no_error_found";
        return context.getResources().getIdentifier(result, "string", context.getPackageName());
    }
}
