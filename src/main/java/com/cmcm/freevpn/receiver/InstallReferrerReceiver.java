/*
 * Runs on the worker thread when Play's INSTALL_REFERRER broadcast arrives. It URL-decodes the
 * referrer and splits it into key/value pairs in referrerParams. A pref_key_install_time of 0
 * marks the first run, and either reporting branch sets that time, so later broadcasts skip the
 * report. utm_content is stored on every successful parse.
 */
package com.cmcm.freevpn.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.freevpn.analytics.PageViewReporter;
import com.cmcm.freevpn.pref.PrefManager;
import com.ijinshan.common.kinfoc.InfocManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the Google Play install referrer, stores the install channel and
 * utm_content, and reports the install once.
 */
public class InstallReferrerReceiver extends CmsBaseReceiver {

    private static final String TAG = "InstallReferrerReceiver";

    /**
     * This is an instance field, so entries from an earlier call on the same receiver remain; it
     * is cleared only when the referrer is empty.
     */
    final Map<String, String> referrerParams = new HashMap<>();

    @Override
    public final void handleAction(Context context, Intent intent) {

        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        boolean referrerIntent = TextUtils.equals(action,
                "com.android.vending.INSTALL_REFERRER");
        if (!referrerIntent) {
            return;
        }

        try {
            final String rawReferrer = intent.getStringExtra("referrer");
            if (TextUtils.isEmpty(rawReferrer)) {
                referrerParams.clear();
                return;
            }

            // The whole string is decoded before splitting, so encoded separators act as real
            // ones. For example, "utm_source%3Dg%26utm_content%3Dx" yields utm_source=g and
            // utm_content=x.
            String rawReferrerDecoded = URLDecoder.decode(rawReferrer,
                    "UTF-8");

            String[] referrerParamPairs = rawReferrerDecoded.split("&");
            for (String pair : referrerParamPairs) {
                // "a" or "a=" stores an empty value. "a=b=c" stores "b".
                String[] keyValuePair = pair.split("=");
                String key = keyValuePair[0];
                String value = keyValuePair.length > 1 ? keyValuePair[1] : "";

                referrerParams.put(key, value);
            }

            long installTime = PrefManager.getInstance().getLong("pref_key_install_time", 0L);

            boolean hasCampaignTrack = false;

            String channel = referrerParams.get("utm_source");
            // On first run with a non-empty utm_source, the channel is written to both channel
            // keys and reported. For example, "utm_source=g" stores "g" in gp_channel and
            // vpn_install_channel.
            if (!TextUtils.isEmpty(channel) && installTime == 0) {
                PrefManager.getInstance().putString("gp_channel", channel == null ?
                        "UNKNOWN" : channel);
                PrefManager.getInstance().putString("vpn_install_channel", channel);
                PrefManager.getInstance().putLong("pref_key_install_time", System.currentTimeMillis());
                InfocManager.init();
                new PageViewReporter(channel).report();
                hasCampaignTrack = true;
            }
            // On first run without a usable utm_source, the page view is reported with a null or
            // empty channel, and only the install time is stored.
            if (!hasCampaignTrack && installTime == 0) {
                InfocManager.init();
                new PageViewReporter(channel).report();
                PrefManager.getInstance().putLong("pref_key_install_time", System.currentTimeMillis());
            }

            String utmContent = referrerParams.get("utm_content");
            // Written on every broadcast that parses; the value is null when the referrer has no
            // utm_content.
            PrefManager.getInstance().putString("INSTALL_REFERRER_UTM_CONTENT", utmContent);

        } catch (Exception e) {
            // Any failure, decoding included, is logged and skips the remaining steps. Pairs
            // already put stay in referrerParams.
            Log.e(TAG, e.toString());
        }
    }
}
