/*
 * Robolectric tests call InstallReferrerReceiver.onReceive with a Play install-referrer intent,
 * then run AsyncWorkerThread's looper so the referrer is handled. They then read the results from
 * the KInfoc log tag or from PrefManager.
 */
package com.cmcm.freevpn.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.pref.PrefManager;
import com.ijinshan.common.kinfoc.KInfocClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {

    /**
     * Play's install referrer broadcast reports the install once, as a page-view row carrying the
     * referrer's channel.
     */
    @Test
    public void installReferrerSendsTheChannelToKinfoc() {
        Context context = RuntimeEnvironment.getApplication();
        // PrefManager is set up here because these tests start no app services that would do it.
        PrefManager.init(context);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dgoogle-play%26utm_medium%3Dorganic");

        new InstallReferrerReceiver().onReceive(context, referrer);
        shadowOf(AsyncWorkerThread.getInstance().getLooper()).idle();

        List<ShadowLog.LogItem> rows = ShadowLog.getLogsForTag(KInfocClient.TAG);
        // Exactly one row, so the install is reported once.
        assertEquals(1, rows.size());
        assertEquals("freevpn_page_view page=0&action=0&channel=google-play", rows.get(0).msg);
    }

    /**
     * A parameter with an empty value is kept as empty, and the rest of the referrer is still read.
     */
    @Test
    public void emptyParameterValueKeepsTheRestOfTheReferrer() {
        Context context = RuntimeEnvironment.getApplication();
        PrefManager.init(context);
        new InstallReferrerReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=newsletter&utm_term=&utm_content=FRIEND1"));
        shadowOf(AsyncWorkerThread.getInstance().getLooper()).idle();

        assertEquals("FRIEND1", PrefManager.getInstance().getString("INSTALL_REFERRER_UTM_CONTENT", null));
    }
}
