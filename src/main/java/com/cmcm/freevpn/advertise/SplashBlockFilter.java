/*
 * Decides whether a text may be shown by checking it against a comma-separated list of block
 * words. When the remote filter switch is on, isAllowed starts a background refresh if the network
 * is up and a day has passed since the last save. It then checks the text against the list stored
 * under splash_block_list, or the built-in default when nothing is stored. The refresh runs
 * SplashBlockListDownloader on an IO thread and passes the text to SplashBlockListSaver on the
 * main thread, which stores it together with the time.
 */
package com.cmcm.freevpn.advertise;

import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmsecurity.essential.config.RemoteConfig;
import com.cmsecurity.essential.util.AdStatsCallback;

public final class SplashBlockFilter {

    private static AdStatsCallback<SplashBlockFilter> holder = new AdStatsCallback<SplashBlockFilter>() {
        @Override
        public final SplashBlockFilter create() {
            return new SplashBlockFilter();
        }
    };

    /**
     * Used as the list whenever nothing is stored under splash_block_list; it has the same
     * comma-separated form as the downloaded text.
     */
    String defaultBlockList = "vpn,security,virus,\u0641\u064a\u0631\u0648\u0633\u060c \u062c\u064f\u0631\u0652\u062b\u0648\u0645\u064e\u0647,\u0432\u0438\u0440\u0443\u0441,\u6bd2,viirus,\u0648\u06cc\u0631\u0648\u0633," +
            "\u03b9\u03cc\u03c2,\u091b\u0942\u0924 \u0915\u0947 \u0930\u094b\u0917 \u092a\u0948\u0926\u093e \u0915\u0930\u0928\u0947 \u0935\u093e\u0932\u0947 \u0935\u093f\u0937\u093e\u0923\u0941,v\u00edrus,\u30a6\u30a4\u30eb\u30b9,\ubc14\uc774\ub7ec\uc2a4,v\u012bruss,virusas,wirus,\u0432\u0438\u0440\u0443\u0441," +
            "\u0e40\u0e0a\u0e37\u0e49\u0e2d \u0e44\u0e27\u0e23\u0e31\u0e2a,vir\u00fcs,\u0432\u0456\u0440\u0443\u0441,\u062c\u0631\u062b\u0648\u0645\u06c1,vi r\u00fat,http";
    String[] blockWords;

    public static SplashBlockFilter getInstance() {
        return holder.get();
    }

    /**
     * @param word text to check
     * @return true if the filter is off or the text contains no blocked word
     */
    public final boolean isAllowed(String word) {
        boolean allow;
        // With the filter off every text is allowed, null included, and no refresh is started.
        if (!AdPriorityConfig.isFilterOn()) {
            allow = true;
        } else {
            char[] chars = word.toCharArray();
            String[] charStrings = new String[chars.length];
            for (int i = 0; i < chars.length; i++) {
                charStrings[i] = String.valueOf(chars[i]);
            }

            // check update
            if (NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
                long lastTime = PrefManager.getInstance().getLong("FilterBlackWordUtil", 0l);
                long current = System.currentTimeMillis();
                // 24 × 3600 × 1000 = 86400000 ms. Because lastTime defaults to 0, the first check
                // with a network starts a download, and since the time is saved only on success,
                // each later call retries until one succeeds.
                if (current - lastTime >= 24 * 3600 * 1000) {   // update per day
                    // The result arrives asynchronously, so this call still checks the list that
                    // was stored before the download.
                    io.reactivex.Observable.create(new SplashBlockListDownloader(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new SplashBlockListSaver(this));
                }
            }

            // check filter config list
            String text = PrefManager.getInstance().getString("splash_block_list", defaultBlockList);
            allow = true;
            try {
                blockWords = TextUtils.split(text, ",");
                for (String black: blockWords) {
                    // Substring match on the whole text, so an empty entry would block every text.
                    if (word.contains(black)) {
                        allow = false;
                        break;
                    }
                }
            } catch (Exception e) {
                // A null word has already thrown at toCharArray, because only the split and the
                // loop are inside this try.
                e.printStackTrace();
            }
        }
        return allow;
    }

    /**
     * @return the remotely configured URL of the block word list
     */
    public static String getFilterUrl() {
        // Read on each download, so a changed remote value applies at the next refresh.
        return RemoteConfig.getString("inter_ad", "filter_list",
                "http://dl.adconfig.example/static/res/fixed/50/splash_blocked2.txt");
    }
}
