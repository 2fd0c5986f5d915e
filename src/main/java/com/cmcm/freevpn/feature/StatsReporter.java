package com.cmcm.freevpn.feature;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.region.RegionProfile;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Builds, posts and cancels the app's notifications by id: 1002 daily points, 1004 shopping (opens url),
 * 1005 connection, 1007 open Wi-Fi, 1008 Wi-Fi with a password, 1009 rating, 1010 come back, 1011 too few
 * points. A tap opens the main screen with the entry_from code it handles for that notification; the
 * close action goes to AlarmReceiver, which cancels the notification.
 */
public final class StatsReporter {
    private static final String CHANNEL_ID = "freevpn";
    private static final String MAIN_ACTIVITY = "com.cmcm.freevpn.MainActivityPagerSlidingTab";
    private static final String ALARM_RECEIVER = "com.cmcm.freevpn.receiver.AlarmReceiver";
    private static final StatsReporter INSTANCE = new StatsReporter();

    /**
     * What a notification shows: its texts, button, the connection state and region it is about, when
     * the session started, the picture beside it (the server's flag), and whether it changed enough to
     * alert again.
     */
    public static final class NotificationInfo {
        public String title;
        public String subtitle;
        public String buttonText;
        public Bitmap extra;
        public RegionProfile region;
        public int state;
        public long startTime;
        public boolean fullUpdate = true;
    }

    /**
     * The page notification 1004 opens.
     */
    public String url;

    private StatsReporter() {
    }

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    public void show(NotificationInfo info, int id) {
        Context context = FreeVPNApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.noti_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (info == null) {
            info = new NotificationInfo();
        }
        String title = info.title;
        if (title == null && info.region != null) {
            title = info.region.name;
        }
        int[] texts = defaultTexts(id);
        if (title == null && texts != null) {
            title = context.getString(texts[0]);
        }
        String text = info.subtitle;
        if (text == null && texts != null) {
            text = context.getString(texts[1]);
        }
        PendingIntent open = PendingIntent.getActivity(context, id, openIntent(context, info, id),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Intent close = new Intent("com.cmcm.freevpn.intent.NOTI_CANCEL_INTENT")
                .setClassName(context, ALARM_RECEIVER)
                .putExtra("com.cmcm.freevpn.intent.CANCEL_NOTI_ID_KEY", id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(info.extra)
                .setContentIntent(open)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!info.fullUpdate)
                .addAction(0, context.getString(R.string.noti_close),
                        PendingIntent.getBroadcast(context, id, close, PendingIntent.FLAG_UPDATE_CURRENT));
        if (info.buttonText != null) {
            builder.addAction(0, info.buttonText, open);
        }
        if (info.startTime > 0) {
            builder.setWhen(info.startTime).setUsesChronometer(true);
        }
        manager.notify(id, builder.build());
    }

    public void showNotification(NotificationInfo info, int id) {
        show(info, id);
    }

    /**
     * The name ShoppingAppList and DailyCheckInDialog know this manager by (stats.StatsReporter).
     */
    public void report(NotificationInfo info, int id) {
        show(info, id);
    }

    public static void cancel(int id) {
        Context context = FreeVPNApplication.getInstance();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public void cancelNotification(int id) {
        cancel(id);
    }

    /**
     * Called when what a notification asked for has been done elsewhere (its switch turned on, its gift
     * claimed, today's check-in made), which takes the notification away.
     */
    public static void reportEvent(int id) {
        cancel(id);
    }

    public static void report(int id) {
        cancel(id);
    }

    private Intent openIntent(Context context, NotificationInfo info, int id) {
        if (id == 1004 && !TextUtils.isEmpty(url)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (id) {
            case 1002:
                return intent.putExtra("entry_from", 2);
            case 1005:
                // Connected (7, 25) opens the connection page; the easy-connect variants connect.
                if (info.state == 7 || info.state == 25) {
                    return intent.putExtra("entry_from", 4);
                }
                return intent.putExtra("entry_from", 11).putExtra("connect", true);
            case 1007:
            case 1008:
                return intent.putExtra("entry_from", 3).putExtra("wifi_has_pass", id == 1008);
            case 1011:
                return intent.putExtra("entry_from", 10);
            default:
                return intent.putExtra("entry_from", 1);
        }
    }

    /**
     * Title and text of the notifications shown without their own.
     */
    private static int[] defaultTexts(int id) {
        switch (id) {
            case 1002:
                return new int[]{R.string.noti_1002_title, R.string.noti_1002_text};
            case 1004:
                return new int[]{R.string.noti_1004_title, R.string.noti_1004_text};
            case 1007:
                return new int[]{R.string.noti_1007_title, R.string.noti_1007_text};
            case 1008:
                return new int[]{R.string.noti_1008_title, R.string.noti_1008_text};
            case 1009:
                return new int[]{R.string.noti_1009_title, R.string.noti_1009_text};
            case 1010:
                return new int[]{R.string.noti_1010_title, R.string.noti_1010_text};
            default:
                return null;
        }
    }
}
