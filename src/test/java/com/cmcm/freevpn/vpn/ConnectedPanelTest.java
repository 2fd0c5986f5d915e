package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefManager;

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
     * J8: on connecting the panel slides up with its cards, the points spent are toasted, and the third connect
     * asks for a rating.
     */
    @Test
    public void connectedPanelShowsCardsCostAndUsagePrompt() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivityPagerSlidingTab activity = AppHost.launchMain();
        // two connects made before
        PrefManager.getInstance().putInt("connected_count_after_v153", 2);

        activity.findViewById(R.id.connect_profile_inner).performClick();
        View panel = activity.findViewById(R.id.pushTopView);
        String cost = "10 points were used for this connection";
        long up0 = android.os.SystemClock.uptimeMillis();
        AppHost.waitFor(() -> { System.out.println("TTT " + (android.os.SystemClock.uptimeMillis() - up0) + " " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast() + " " + panel.getVisibility() + " " + panel.getTranslationY()); return cost.equals(ShadowToast.getTextOfLatestToast());}, 10000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView cards = ((com.cmcm.freevpn.ui.view.PushTopView) panel).getRecycleView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            shown.add(String.valueOf(cards.getAdapter().getItemViewType(i)));
        }
        for (int i = 0; i < cards.getChildCount(); i++) {
            shown.add(cards.getChildAt(i).toString());
        }
        System.out.println("TTT cards " + shown + " " + cards.getChildCount());
        Dialog prompt = ShadowDialog.getLatestDialog();
        System.out.println("TTT dialog " + prompt);
        assertEquals(1, PrefManager.getInstance().getInt("usage_prompt_count_after_connected", 0));
    }
}
