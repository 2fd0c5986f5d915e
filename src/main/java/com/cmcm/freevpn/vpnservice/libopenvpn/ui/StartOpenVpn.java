package com.cmcm.freevpn.vpnservice.libopenvpn.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;
import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Started by OpenVpnApi.startVpn when the app has no VPN consent yet: asks the system for it
 * (VpnService.prepare) and, once granted, starts the profile named by the UUID extra with the
 * engine. A refused or failed request is reported as state 17, the same as OpenVpnApi reports a
 * cancelled permission dialog; a profile that is not known as state 23. It shows nothing itself
 * and finishes after the answer. It runs in the VPN process, where the profile and the connection
 * state are kept.
 */
public class StartOpenVpn extends Activity {
    public static final String EXTRA_KEY = "com.cmcm.freevpn.vpnservice.libopenvpn.profileUuid";
    public static final String EXTRA_NAME = "com.cmcm.freevpn.vpnservice.libopenvpn.profileName";
    private static final int START_VPN_PROFILE = 70;

    private VpnProfile selectedProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String profileUuid = intent.getStringExtra(EXTRA_KEY);
        String profileName = intent.getStringExtra(EXTRA_NAME);
        VpnProfile profile = ProfileManager.get(this, profileUuid);
        if (profile == null && profileName != null) {
            profile = ProfileManager.getInstance(this).getProfileByName(profileName);
        }
        if (profile == null) {
            VpnStatus.logError("no profile to start");
            ConnectionInfoManager.getInstance().onStatusChanged(23, "");
            finish();
            return;
        }
        selectedProfile = profile;

        Intent prepare;
        try {
            prepare = VpnService.prepare(this);
        } catch (Exception e) {
            VpnStatus.logError("prepare vpnservice intent exception");
            reportPermissionDenied();
            finish();
            return;
        }
        if (prepare == null) {
            // Consent was given meanwhile.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
            return;
        }
        try {
            startActivityForResult(prepare, START_VPN_PROFILE);
        } catch (ActivityNotFoundException e) {
            // No consent dialog on this system: the VPN cannot be used.
            VpnStatus.logError("no vpn permission dialog");
            reportPermissionDenied();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (selectedProfile.checkProfile(this) != R.string.no_error_found) {
                VpnStatus.logError("error in vpn profile check");
                reportPermissionDenied();
            } else {
                VpnStatus.clearLog();
                VPNLaunchHelper.startOpenVpn(selectedProfile, getApplicationContext());
            }
        } else {
            reportPermissionDenied();
        }
        finish();
    }

    private static void reportPermissionDenied() {
        VpnStatus.logError("permission dialog cancel");
        ConnectionInfoManager.getInstance().onStatusChanged(17, "");
    }
}
