/*
 * Sets Robolectric's ConnectivityManager and WifiManager shadows to describe a single network
 * before a test launches the app. wifi makes Wi-Fi both the TYPE_WIFI entry and the active
 * network, with one matching scan result. lte only replaces the active network and leaves any
 * Wi-Fi entries from earlier calls in place.
 */
package com.cmcm.freevpn.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The network the device is on, as Robolectric's shadows report it to the app. */
final class Networks {
    /**
     * Never instantiated, since all members are static.
     */
    private Networks() {
    }

    /** Connected to the Wi-Fi network ssid, whose scan entry has the given capabilities ("[ESS]" when open). */
    static void wifi(String ssid, String bssid, String capabilities) {
        Context app = RuntimeEnvironment.getApplication();
        // Uses subtype 0 and isAvailable true, and sets both the detailed state and the state to
        // CONNECTED.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Registered both by type and as the active network, so a lookup by TYPE_WIFI and
        // getActiveNetworkInfo return the same object.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
        // The scan entry shares its ssid and bssid with the connection, so the app can match
        // capabilities to the current network. -50 is the signal level and 2437 the frequency in
        // MHz.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, bssid, capabilities, -50, 2437)));
    }

    /** On mobile data (LTE), no Wi-Fi. */
    static void lte() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13 /* TelephonyManager.NETWORK_TYPE_LTE */, true, NetworkInfo.State.CONNECTED));
    }
}
