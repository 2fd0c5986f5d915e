package com.cmcm.freevpn.promote;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmsecurity.essential.config.RemoteConfig;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Shows a promotion as notification 1003, once per promotion. Promotions come from the cloud
 * configuration, section cm_vpn_promote: promote_id names the current one, title_N and text_N are
 * promotion N's texts. A tap opens the main screen.
 */
public final class PromoteService {
    private static final int NOTIFICATION_ID = 1003;
    private static final String CHANNEL_ID = "freevpn";

    private PromoteService() {
    }

    /**
     * The promotion the configuration names now, if any.
     */
    public static void showPromote(Context context) {
        int promoteId = RemoteConfig.getInt("cm_vpn_promote", "promote_id", -1);
        if (promoteId != -1) {
            showPromote(context, promoteId);
        }
    }

    /**
     * Nothing is shown for a promotion without a title or one shown before.
     */
    public static void showPromote(Context context, int promoteId) {
        String title = RemoteConfig.getString("cm_vpn_promote", "title_" + promoteId, null);
        String shownKey = "promote_shown_" + promoteId;
        if (TextUtils.isEmpty(title) || PrefManager.getInstance().getBoolean(shownKey, false)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.noti_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent().setClassName(context, "com.cmcm.freevpn.MainActivityPagerSlidingTab")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("entry_from", 1);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(RemoteConfig.getString("cm_vpn_promote", "text_" + promoteId, ""))
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        PrefManager.getInstance().putBoolean(shownKey, true);
    }
}
