package com.cmcm.freevpn.util;

import android.text.TextUtils;

import com.cmsecurity.essential.config.RemoteConfig;

import java.util.Locale;

/**
 * Addresses of the region flag images on the cloud's image host (cm_vpn/flag_image_host).
 */
public final class FlagUrlUtil {
    private FlagUrlUtil() {
    }

    /**
     * The flag of the region with the given phone country code and ISO code, e.g. "1" and "US"
     * give &lt;host&gt;/flags/1_us.png.
     */
    public static String buildUrl(String countryCode, String isoCode) {
        String host = RemoteConfig.getString("cm_vpn", "flag_image_host", "https://flags.vpnservice.example");
        return host + "/flags/" + countryCode + "_" + (isoCode != null ? isoCode.toLowerCase(Locale.US) : "") + ".png";
    }

    /**
     * As buildUrl; empty when either code is missing, so the caller shows the default icon.
     */
    public static String getFlagUrl(String countryCode, String isoCode) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(isoCode)) {
            return "";
        }
        return buildUrl(countryCode, isoCode);
    }
}
