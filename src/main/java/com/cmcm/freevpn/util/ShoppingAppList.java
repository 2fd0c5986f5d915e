/*
 * Provides a shared map from shopping-app package names to date strings. Gson parses it from the
 * "shopping_app_list" preference, with the built-in JSON passed as the fallback value. getInstance
 * returns the object from the AdStatsCallback holder, whose create() calls the private byte
 * constructor. That constructor delegates to the no-argument constructor, which fills
 * installDates.
 */
package com.cmcm.freevpn.util;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmsecurity.essential.util.AdStatsCallback;
import com.google.gson.Gson;

import java.util.HashMap;

public final class ShoppingAppList {
    private static AdStatsCallback<ShoppingAppList> instanceHolder = new AdStatsCallback<ShoppingAppList>() {
        @Override
        protected final ShoppingAppList create() {
            return new ShoppingAppList((byte) 0);
        }
    };
    public HashMap<String, String> installDates;
    private String defaultShoppingApps = "{" +
            "    \"com.abercrombie.abercrombie\" : \"1970-01-01\"," +
            "    \"com.abercrombie.hollister\" : \"1970-01-01\"," +
            "    \"com.amazon.mShop.android.shopping\" : \"1970-01-01\"," +
            "    \"com.ebay.mobile\" : \"1970-01-01\"," +
            "    \"com.walmart.android\" : \"1970-01-01\"," +
            "    \"com.asos.app\" : \"1970-01-01\"," +
            "    \"com.target.ui\" : \"1970-01-01\"," +
            "    \"com.bestbuy.android\" : \"1970-01-01\"," +
            "    \"com.kohls.mcommerce.opal\" : \"1970-01-01\"," +
            "    \"com.jcp\" : \"1970-01-01\"," +
            "    \"com.macys.android\" : \"1970-01-01\"," +
            "    \"com.kmart.android\" : \"1970-01-01\"," +
            "    \"com.sephora\" :  \"1970-01-01\"," +
            "    \"com.newegg.app\" :  \"1970-01-01\"" +
            "}";

    private ShoppingAppList() {
        // Field initializers run before this body, so defaultShoppingApps is already set when
        // parseShoppingApps reads it.
        installDates = parseShoppingApps();
    }

    public final static ShoppingAppList getInstance() {
        return instanceHolder.get();
    }

    /**
     * 方法描述：设置参数并以 1004 触发 StatsReporter
     *
     */
    public static void notifyUpdate(String url) {
        // Only configures and triggers StatsReporter; installDates is not reloaded.
        StatsReporter instance = StatsReporter.getInstance();
        instance.url = url;
        instance.report(null, 1004);
    }

    /**
     * 购物类列表解析
     */
    private HashMap<String, String> parseShoppingApps() {
        HashMap<String, String> types = new HashMap<>();
        String status = PrefManager.getInstance().getString("shopping_app_list", defaultShoppingApps);
        try {
            Gson gson = new Gson();
            // Parses into the raw HashMap type. If parsing throws, the empty map created above is
            // returned instead.
            types = gson.fromJson(status, types.getClass());
        } catch (Throwable e) {
        }
        return types;
    }

    /**
     * 购物类列表单例设计
     */

    private ShoppingAppList(byte b) {
        this();
    }
}
