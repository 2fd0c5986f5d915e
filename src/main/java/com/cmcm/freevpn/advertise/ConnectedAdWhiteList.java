/*
 * Decides whether a package name matches a comma-separated list kept in preferences under
 * connected_white_list, and refreshes that list in the background from a remotely configured
 * address. Each isWhiteListed call starts a download task and then reads the list already stored,
 * so a new download only affects later calls. The lock object guards the preference read on the
 * calling thread against the write on the task thread.
 */
package com.cmcm.freevpn.advertise;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cmcm.freevpn.util.AppLogger;
import com.cmsecurity.essential.config.RemoteConfig;
import com.cmsecurity.essential.storage.PrefsStore;
import com.cmsecurity.essential.util.AdStatsCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * fetch the white list
 */

public final class ConnectedAdWhiteList {

    private static AdStatsCallback<ConnectedAdWhiteList> holder = new AdStatsCallback<ConnectedAdWhiteList>() {
        @Override
        public final ConnectedAdWhiteList create() {
            return new ConnectedAdWhiteList();
        }
    };

    private String TAG = "FilterConnectedAdWhitListUtils";

    private String whiteListKey = "connected_white_list";
    private String[] whiteList;
    private String whiteListText = "";

    private Object lock = new Object();

    /**
     * The single instance comes from holder.get(), whose create method builds it.
     */
    public static ConnectedAdWhiteList getInstance() {
        return holder.get();
    }


    /**
     * filter
     * @param packageName
     * @return true for white list
     */
    public final boolean isWhiteListed(String packageName) {
        // The refresh task is started on every call and runs off the calling thread, so this
        // method does not wait for it.
        boolean match = false;
        AppLogger.init();
        //check update
        new WhiteListLoadTask().execute();

        String filterConfig;
        synchronized (lock) {
            filterConfig = PrefsStore.getInstance().getString(whiteListKey, "");
        }
        try {
            // An empty stored string splits into an empty array, so nothing matches until a list
            // has been saved.
            whiteList = TextUtils.split(filterConfig, ",");
            for (String matcher : whiteList) {
                // Matching is by substring, so entry x matches any name containing x, and an empty
                // entry (as from two adjacent commas) matches every name. A null packageName
                // throws here, is caught, and gives false.
                if (packageName.contains(matcher)) {
                    AppLogger.init();
                    match = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return match;
    }

    final class WhiteListLoadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] p1) {
            try {
                String wordListUrl = RemoteConfig.getString("connecting_app_inter", "white_list",
                        "http://dl.adconfig.example/static/res/fixed/cb/WhiteListApp170628.txt");
                URL url = new URL(wordListUrl);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
                try {
                    // Lines are joined with no separator, so entries must be separated by commas;
                    // a line break alone does not split two entries.
                    whiteListText = "";
                    String str_line = bufferedReader.readLine();
                    while (str_line != null) {
                        whiteListText += str_line;
                        str_line = bufferedReader.readLine();
                    }
                } finally {
                    bufferedReader.close();
                }
                // Only the fully read text reaches preferences, and it is written under the same
                // lock as the read in isWhiteListed.
                synchronized (lock) {
                    PrefsStore.getInstance().putString(whiteListKey, whiteListText);
                }
            } catch (IOException e) {
                // a failed download keeps the stored list
            }
            return null;
        }
    }
}
