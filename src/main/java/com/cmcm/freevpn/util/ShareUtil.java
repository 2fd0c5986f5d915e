package com.cmcm.freevpn.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.pref.PrefManager;

/**
 * The user's invite code and the store link that carries it: a friend who installs through the
 * link brings the code back as the install referrer's utm_content, which InstallReferrerReceiver
 * keeps for the invite reward.
 */
public final class ShareUtil {
    private static final String PACKAGE_NAME = "free.vpn.usa.unlock.proxy.leopard";

    private ShareUtil() {
    }

    /**
     * The invite code of the signed-in user, empty before the first login.
     */
    public static String getInviteCode() {
        UserInfo userInfo = PrefManager.getInstance().getUserInfo();
        String code = userInfo != null ? userInfo.getInviteCode() : null;
        return code != null ? code : "";
    }

    public static String getShareCode() {
        return getInviteCode();
    }

    /**
     * The app's Play Store page with the referrer utm_source=invite&utm_content=&lt;invite code&gt;.
     */
    public static String getShareLink() {
        String referrer = "utm_source=invite&utm_content=" + getInviteCode();
        return "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME + "&referrer=" + Uri.encode(referrer);
    }

    /**
     * Opens the package's page in the Play Store app, or in the browser where the store is
     * missing.
     */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.start(context, web);
        }
    }
}
