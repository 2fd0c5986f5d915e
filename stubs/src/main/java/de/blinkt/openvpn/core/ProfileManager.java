/*
 * Stand-in for ics-openvpn's ProfileManager (de.blinkt.openvpn.core, not served by any registry): holds the
 * temporary profile the app hands over before a launch and the profile the engine last started, in memory.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final ProfileManager INSTANCE = new ProfileManager();

    private static volatile VpnProfile temporaryProfile;
    private static volatile VpnProfile lastConnectedProfile;

    private ProfileManager() {
    }

    public static ProfileManager getInstance(Context context) {
        return INSTANCE;
    }

    /** The known profile with this UUID, or null. */
    public static VpnProfile get(Context context, String profileUUID) {
        for (VpnProfile profile : new VpnProfile[] {temporaryProfile, lastConnectedProfile}) {
            if (profile != null && profile.getUUID().toString().equals(profileUUID)) {
                return profile;
            }
        }
        return null;
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : new VpnProfile[] {temporaryProfile, lastConnectedProfile}) {
            if (profile != null && profile.getName() != null && profile.getName().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public static void setTemporaryProfile(VpnProfile profile) {
        temporaryProfile = profile;
    }

    /** Called by the engine when it starts a profile. */
    static void setConnectedVpnProfile(VpnProfile profile) {
        lastConnectedProfile = profile;
    }

    /** The profile the engine last started, kept after it stops; null before any start. */
    public static VpnProfile getLastConnectedVpn() {
        return lastConnectedProfile;
    }

    /**
     * Marks that no profile is to be started again by itself. The stand-in starts none by itself (it keeps no
     * always-on or boot-time profile), so there is no mark to clear; the last connected profile stays.
     */
    public static void setConntectedVpnProfileDisconnected(Context context) {
    }
}
