package com.cmcm.freevpn.analytics.report;

import static org.junit.Assert.assertEquals;

import com.ijinshan.common.kinfoc.KInfocClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConnectEventLogTest {

    /**
     * A failed connect (J6) is sent at once as one row of the connect table carrying every field it was
     * given, the failure log encoded so that it stays one field.
     */
    @Test
    public void failedConnectReachesTheKinfocLog() {
        new ConnectEventLog((byte) 2, 556, 1200, "us-east", "TLS error: key=none&retry", (byte) 1, "s-42")
                .sendNow();

        List<ShadowLog.LogItem> rows = ShadowLog.getLogsForTag(KInfocClient.TAG);
        assertEquals(1, rows.size());
        assertEquals("freevpn_connect action=2&code=556&time=1200&region=us-east"
                + "&log=TLS+error%3A+key%3Dnone%26retry&network=1&session=s-42 (forced)", rows.get(0).msg);
    }
}
