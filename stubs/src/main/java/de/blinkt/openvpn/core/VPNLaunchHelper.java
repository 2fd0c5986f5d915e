/*
 * Stand-in for ics-openvpn's VPNLaunchHelper (de.blinkt.openvpn.core, not served by any registry): asks for
 * OpenVPNService to be started with the profile's UUID; the service looks the profile up in ProfileManager.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUID().toString());
        context.startService(intent);
    }
}
