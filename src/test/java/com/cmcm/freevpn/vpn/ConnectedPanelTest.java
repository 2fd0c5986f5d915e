/*
 * Robolectric test of what the main screen shows once a 10-point region connects: the cost toast,
 * the PushTopView panel fully slid in, the card titles in its RecyclerView, and a dialog on this
 * third connect. It then taps the auto-connect card and checks two things: that card leaves the
 * list, and the first child, a spacer with no text, keeps a height. The list is measured and laid
 * out by hand at 720 by 20000 px so that every card gets bound. collectTexts walks the view tree
 * to gather the text of each TextView.
 */
package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.view.PushTopView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectedPanelTest {
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
        server.addRegion("optimal:auto", "Optimal location", "", "", 3, 10, 0, 0, AppHost.vpnRemote(0).getLocalPort());
    }

    /**
     * On connecting the panel slides up with the cards their rules allow, below its header spacer (on a mobile network: speed, rating,
     * share, auto-connect), the points spent are toasted, and the third connect asks for a rating.
     */
    @Test
    public void connectedPanelShowsCardsCostAndUsagePrompt() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        // two connects made before
        PrefManager.getInstance().putInt("connected_count_after_v153", 2);

        // The stored count of 2 is written before this tap, so this connect counts as the third.
        activity.findViewById(R.id.connect_profile_inner).performClick();
        String cost = "10 points were used for this connection";
        // The toast text is matched in full, so it also checks the cost of 10 given to the region
        // in startServer.
        AppHost.waitForInRealTime(() -> cost.equals(ShadowToast.getTextOfLatestToast()), 20000);
        PushTopView panel = activity.findViewById(R.id.pushTopView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A translation of 0 means the slide-up has finished with the panel at rest.
        assertEquals(0f, panel.getTranslationY(), 0f);
        RecyclerView list = panel.getRecycleView();
        // The exact 20000 px height gives the RecyclerView room to create a child for every card,
        // not only those a phone screen would fit. Without this measure and layout pass there may
        // be no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.contains(activity.getString(R.string.views_card_speed_title)));
        assertTrue(texts.contains(activity.getString(R.string.views_card_rating_title)));
        assertTrue(texts.contains(activity.getString(R.string.views_card_share_title)));
        // The banner card must be absent under the current card rules.
        assertTrue(!texts.contains(activity.getString(R.string.views_card_banner_title)));
        assertTrue(ShadowDialog.getLatestDialog() + "", ShadowDialog.getLatestDialog().isShowing());
        // A count of 1 shows the prompt was counted once for this connect.
        assertEquals(1, PrefManager.getInstance().getInt("usage_prompt_count_after_connected", 0));

        // a tap on the auto-connect card takes it off the list; the cards that stay keep the spacer above them that
        // holds them below the connection panel
        String autoConnect = activity.getString(R.string.vpn_ac_welcome_title);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text case-insensitively and as a substring. found.get(0) is
        // the first view holding the title, and its parent is the card row that takes the click.
        list.findViewsWithText(found, autoConnect, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // Each poll measures and lays out the list again before reading it. Otherwise children
        // left from the earlier layout could still hold the title.
        AppHost.waitForInRealTime(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 20000);
            List<String> now = new ArrayList<>();
            collectTexts(list, now);
            return !now.contains(autoConnect);
        }, 10000);
        List<String> spacer = new ArrayList<>();
        // Child 0 is the spacer. It holds no TextView, and a height above zero means it still
        // pushes the cards below the panel.
        collectTexts(list.getChildAt(0), spacer);
        assertTrue(spacer.isEmpty());
        assertTrue(list.getChildAt(0).getHeight() > 0);
    }

    /**
     * Depth-first walk that appends the text of each TextView and does not descend into one. A
     * view that is neither a TextView nor a ViewGroup adds nothing, so a spacer with no text
     * yields an empty list.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
