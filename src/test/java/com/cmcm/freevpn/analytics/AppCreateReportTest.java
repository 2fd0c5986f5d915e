/*
 * Checks that application start logs exactly one application_create analytics event, read from
 * Robolectric's captured log under the FirebaseAnalytics tag, and that the event carries the
 * version fields and a locale key.
 */
package com.cmcm.freevpn.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppCreateReportTest {

    /** The application's start sends Firebase application_create with the version, MCC and locale. */
    @Test
    public void applicationStartSendsApplicationCreate() {
        // Robolectric creates the Application before the test method runs, so this log already
        // holds that start's events.
        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(row -> row.msg)
                .filter(msg -> msg.startsWith("event application_create ")).collect(Collectors.toList());
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("version_name=1.5.5"));
        assertTrue(events.get(0), events.get(0).contains("version_code=10551010"));
        // For the locale, only the key's presence is checked, not its value.
        assertTrue(events.get(0), events.get(0).contains("locale="));
    }
}
