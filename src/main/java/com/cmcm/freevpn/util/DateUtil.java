package com.cmcm.freevpn.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar-day rules in the device's time zone. A day runs from local midnight to the next, so two
 * times compare by their day, not by 24-hour spans.
 */
public final class DateUtil {
    /**
     * The cloud's date format, as in its sign-in dates and request dates.
     */
    private static final String CLOUD_DATE_FORMAT = "yyyy-MM-dd";

    private DateUtil() {
    }

    public static Date today() {
        return new Date();
    }

    /**
     * A cloud date such as "2024-03-01" as local midnight of that day; null for an empty or
     * unreadable text.
     */
    public static Date parse(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            return new SimpleDateFormat(CLOUD_DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Local midnight of the given time's day.
     */
    public static Calendar getDayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The day as a number yyyyMMdd, e.g. 20240301; equal for any two times of one day.
     */
    public static long toDateTag(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return false;
        }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * False when either date is missing.
     */
    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        return toDateTag(first.getTime()) == toDateTag(second.getTime());
    }

    public static boolean isDifferentDay(Date first, Date second) {
        return !isSameDay(first, second);
    }

    /**
     * True when later's day comes after earlier's day; a later time on the same day is not newer.
     */
    public static boolean isNewerDay(Date earlier, Date later) {
        if (earlier == null || later == null) {
            return false;
        }
        return toDateTag(later.getTime()) > toDateTag(earlier.getTime());
    }

    /**
     * True when date's day is reference's day or later.
     */
    public static boolean isSameOrAfterDay(Date date, Date reference) {
        if (date == null || reference == null) {
            return false;
        }
        return toDateTag(date.getTime()) >= toDateTag(reference.getTime());
    }

    /**
     * True when date falls on the day before reference's day.
     */
    public static boolean isYesterday(Date date, Date reference) {
        if (date == null || reference == null) {
            return false;
        }
        Calendar dayBefore = getDayStart(reference);
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        return toDateTag(date.getTime()) == toDateTag(dayBefore.getTimeInMillis());
    }

    /**
     * Calendar days from start's day to end's day: negative when end's day is earlier. A day with a
     * clock change still counts as one.
     */
    public static int daysBetween(Date start, Date end) {
        long startDay = getDayStart(start).getTimeInMillis();
        long endDay = getDayStart(end).getTimeInMillis();
        return (int) Math.round((endDay - startDay) / 86400000.0);
    }
}
