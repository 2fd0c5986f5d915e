package com.cmcm.freevpn.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets and cancels AlarmManager alarms and remembers the ones it set, so cancelAll can drop them
 * together.
 */
public final class AlarmUtils {
    private static final Map<PendingIntent, Context> pending = new LinkedHashMap<>();

    private AlarmUtils() {
    }

    /**
     * A wall-clock wake-up alarm (RTC_WAKEUP) at triggerAtMillis.
     */
    public static void setAlarm(Context context, long triggerAtMillis, PendingIntent operation) {
        setAlarm(context, AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }

    /**
     * An alarm of the given AlarmManager type; an alarm with an equal PendingIntent is replaced.
     */
    public static void setAlarm(Context context, int type, long triggerAtMillis, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(type, triggerAtMillis, operation);
        synchronized (pending) {
            pending.put(operation, context.getApplicationContext());
        }
    }

    public static void cancelAlarm(Context context, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation);
        synchronized (pending) {
            pending.remove(operation);
        }
    }

    /**
     * Cancels every alarm set here and not cancelled since.
     */
    public static void cancelAll() {
        synchronized (pending) {
            for (Map.Entry<PendingIntent, Context> entry : pending.entrySet()) {
                AlarmManager alarmManager = (AlarmManager) entry.getValue().getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(entry.getKey());
            }
            pending.clear();
        }
    }
}
