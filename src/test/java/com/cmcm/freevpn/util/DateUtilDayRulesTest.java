/*
 * Pins DateUtil's day rules to local calendar days. Each test runs in a zone with a
 * daylight-saving change, and the previous default is restored afterwards, since
 * TimeZone.setDefault changes state for the whole JVM. The at helper builds local instants from a
 * 1-based month. The tests check same-day, later-day, yesterday and newer-day comparisons,
 * parsing, day counts, date tags and day starts, including across the 23-hour day.
 */
package com.cmcm.freevpn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The calendar-day rules that daily check-in, its reminder, the once-a-day refreshes and red dots,
 * the loyal-user switch and the connection history rest on. Days are local days, in a zone with a
 * clock change.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilDayRulesTest {
    /**
     * Holds the default zone from before each test, which restoreZone puts back.
     */
    private TimeZone savedZone;

    @Before
    public void setZone() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear unsets seconds and milliseconds, which set leaves alone, so equal arguments always
        // give equal instants.
        calendar.clear();
        // Calendar months are 0-based, so month 3 becomes index 2.
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void checkInCountsForTheWholeLocalDayOnly() {
        Date checkIn = at(2024, 3, 1, 0, 1);
        // Time of day is ignored: one minute past midnight and 23:59 on the same day pass, but a
        // first argument on the day before fails against the next day's first minute.
        assertTrue(DateUtil.isSameOrAfterDay(checkIn, at(2024, 3, 1, 23, 59)));
        assertFalse(DateUtil.isSameOrAfterDay(at(2024, 2, 29, 23, 59), at(2024, 3, 1, 0, 1)));
        // The cloud's sign-in date is a day, and it matches any time of that day.
        assertTrue(DateUtil.isSameDay(DateUtil.parse("2024-03-01"), at(2024, 3, 1, 22, 0)));
        assertFalse(DateUtil.isSameDay(DateUtil.parse("2024-03-01"), at(2024, 3, 2, 0, 0)));
    }

    @Test
    public void noSignInDateMeansNotSignedInToday() {
        // parse returns null for empty or unreadable text, and isSameDay with that null gives
        // false instead of throwing.
        assertNull(DateUtil.parse(""));
        assertNull(DateUtil.parse("not a date"));
        assertFalse(DateUtil.isSameDay(DateUtil.parse(""), DateUtil.today()));
        // The epoch instant counts as a different day from today.
        assertTrue(DateUtil.isDifferentDay(new Date(0L), DateUtil.today()));
    }

    @Test
    public void reminderAndRedDotsFollowDayBoundaries() {
        // Yesterday depends only on the calendar day: 23:00 on the day before counts against
        // 08:00, while two days before does not.
        assertTrue(DateUtil.isYesterday(at(2024, 2, 29, 23, 0), at(2024, 3, 1, 8, 0)));
        assertFalse(DateUtil.isYesterday(at(2024, 2, 28, 23, 0), at(2024, 3, 1, 8, 0)));
        assertTrue(DateUtil.isNewerDay(at(2024, 3, 1, 23, 59), at(2024, 3, 2, 0, 0)));
        assertFalse(DateUtil.isNewerDay(at(2024, 3, 2, 0, 0), at(2024, 3, 2, 23, 59)));
    }

    @Test
    public void daysAndTagsCountCalendarDaysAcrossAClockChange() {
        // 10 March 2024 has 23 hours in New York.
        assertEquals(2, DateUtil.daysBetween(at(2024, 3, 9, 12, 0), at(2024, 3, 11, 11, 0)));
        // The two instants are an hour apart but fall on adjacent days in reverse order, so the
        // count is -1; it follows calendar days, not 24-hour spans.
        assertEquals(-1, DateUtil.daysBetween(at(2024, 3, 11, 0, 0), at(2024, 3, 10, 23, 0)));
        // The tag packs year, month and day into one number, year times 10000 plus month times 100
        // plus day, here for a late instant on the short day.
        assertEquals(20240310L, DateUtil.toDateTag(at(2024, 3, 10, 23, 30).getTime()));
        // The day start is local midnight, so on the short day it falls 23 hours, not 24, before
        // the next day's start.
        assertEquals(at(2024, 3, 10, 0, 0).getTime(), DateUtil.getDayStart(at(2024, 3, 10, 23, 30)).getTimeInMillis());
        assertTrue(DateUtil.isSameDay(DateUtil.getDayStart(at(2024, 3, 10, 5, 0)),
                DateUtil.getDayStart(at(2024, 3, 10, 23, 0))));
    }
}
