/*
 * Card that shows the current Wi-Fi network name with a security level and opens the main tab
 * activity when tapped. canHandle returns true only when the remote switch is on and the device is
 * on Wi-Fi. getShowOrder gives order 2 while a pull-by-VPN or entry-from-CMS flag and its
 * first-time flag are both set, else 11, and onCreate clears those flags. initViews registers a
 * connectivity receiver that rewrites the description on each change, and refresh unregisters it.
 * Impression and click reports use the show order to pick the reported card type.
 */
package com.cmcm.freevpn.card.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.analytics.CardReport;
import com.cmcm.freevpn.card.BaseCard;
import com.cmcm.freevpn.card.CardState;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.NetworkMonitor;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmsecurity.essential.config.RemoteConfig;

import free.vpn.usa.unlock.proxy.leopard.R;

public class WifiTestCard extends BaseCard {
    private static final String TAG = WifiTestCard.class.getSimpleName();
    private int cardTypeId = 10006;
    /**
     * Set by the first onHidden after bindData, so the impression report is sent once per bind.
     */
    private boolean shown;

    private View cardRoot;
    private TextView descriptText;

    /**
     * Non-null while registered with mContext; created in initViews and removed in refresh.
     */
    private WifiStateReceiver receiver = null;

    public WifiTestCard(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_wifi_test;
    }

    @Override
    public final void initViews() {
        cardRoot = findViewById(R.id.card_root);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp margin below the card and 15 dp padding on all sides but the bottom, converted to
        // pixels.
        flp.setMargins(0, 0, 0, DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 10));
        cardRoot.setLayoutParams(flp);
        cardRoot.setPadding(DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15), DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15), DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15), DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 0));
        descriptText = (TextView) cardRoot.findViewById(R.id.wifi_descript);

        try {
            // The null check keeps repeated initViews calls from registering a second receiver; a
            // failed registration is ignored and the text then stays as first set.
            if (null == receiver) {
                receiver = new WifiStateReceiver(this);
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                mContext.registerReceiver(receiver, filter);
            }
        } catch (Exception ignored) {

        }
        // Filled now so the text is right before any connectivity change arrives.
        updateDescription();
        cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportEvent((byte) 2);
                Intent intent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                intent.putExtra("entry_from", 107);
                // FLAG_ACTIVITY_NEW_TASK is needed because the launch uses the application
                // context, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.launch(FreeVPNApplication.getInstance(),intent);
            }
        });
    }

    @Override
    public final void onHidden() {
        super.onHidden();
        if (!shown) {
            reportEvent((byte) 1);
        }
        shown = true;
    }

    @Override
    public final boolean canHandle(CardState state) {
        // true is the fallback passed to RemoteConfig when the switch has no remote value.
        boolean canShow = RemoteConfig.getBoolean("cm_vpn", "enable_wifi_test_card", true)
                && NetworkUtil.isOnWifi(FreeVPNApplication.getInstance());
        return canShow;
    }

    /**
     * For example, with pull_by_vpn true and first_pull_by_vpn never stored (default true) the
     * order is 2; once onCreate clears pull_by_vpn it is 11.
     */
    @Override
    public int getShowOrder() {
        // higher priority while a first pull by VPN or a first entry from CMS is pending
        return (PrefManager.getInstance().getBoolean("wifi_test_card_pull_by_vpn", false)
                && PrefManager.getInstance().getBoolean("wifi_test_card_first_pull_by_vpn", true))
                || (PrefManager.getInstance().getBoolean("enter_from_cms", false)
                && PrefManager.getInstance().getBoolean("wifi_test_card_first_enter_from_cms", true))
                ? 2 : 11;
    }

    @Override
    public final void bindData(CardState state) {
        super.bindData(state);
        // Each new bind allows one more impression report.
        shown = false;
    }

    @Override
    public int getCardType() {
        return cardTypeId;
    }

    @Override
    public final void onCreate() {
        // consume the pull/entry flags so that later rounds use the normal order
        if (PrefManager.getInstance().getBoolean("wifi_test_card_pull_by_vpn", false)) {
            PrefManager.getInstance().putBoolean("wifi_test_card_pull_by_vpn", false);
            // A first-time flag is cleared only together with its trigger flag, so a later trigger
            // alone no longer brings order 2.
            if (PrefManager.getInstance().getBoolean("wifi_test_card_first_pull_by_vpn", true)) {
                PrefManager.getInstance().putBoolean("wifi_test_card_first_pull_by_vpn", false);
            }
        }
        if (PrefManager.getInstance().getBoolean("enter_from_cms", false)) {
            PrefManager.getInstance().putBoolean("enter_from_cms", false);
            if (PrefManager.getInstance().getBoolean("wifi_test_card_first_enter_from_cms", true)) {
                PrefManager.getInstance().putBoolean("wifi_test_card_first_enter_from_cms", false);
            }
        }
        super.onCreate();
    }

    @Override
    public final void refresh() {
        try {
            // Clearing both references lets a later initViews register a fresh receiver.
            if (null != receiver) {
                mContext.unregisterReceiver(receiver);
                receiver.card = null;
                receiver = null;
            }
        } catch (Exception ignored) {

        }
        super.refresh();
    }

    private String getPreWifiSecurityLevel() {
        boolean isSecure = NetworkMonitor.isNetworkSecure(FreeVPNApplication.getInstance());
        return isSecure ? this.getResources().getString(R.string.vpn_net_test_sec_optimizable) : this.getResources().getString(R.string.vpn_net_test_sec_risky);
    }

    private void updateDescription() {
        // Strips one leading and one trailing double quote, e.g. "Home" becomes Home; a null or
        // empty SSID becomes an empty string.
        String ssid = NetworkUtil.getWifiSsid(mContext);
        if (!TextUtils.isEmpty(ssid)) {
            ssid = ssid.replaceAll("^\"|\"$", "");
        } else {
            ssid = "";
        }
        String secheighLevel = FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_net_test_sec_high);
        String format = FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_wifi_card_subtitle_new, ssid, secheighLevel);
        SpannableString ss = new SpannableString(format);
        // The bold and color spans cover the first place the high-security text appears in the
        // formatted string.
        ss.setSpan(new StyleSpan(Typeface.BOLD), format.indexOf(secheighLevel), format.indexOf(secheighLevel) + secheighLevel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.tab_text_selected)), format.indexOf(secheighLevel), format.indexOf(secheighLevel) + secheighLevel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptText.setText(ss);
    }

    /**
     * Static so it holds no hidden reference to the card; the card is referenced explicitly and
     * dropped in refresh.
     */
    private static final class WifiStateReceiver extends CmsBaseReceiver {
        private WifiTestCard card = null;

        public WifiStateReceiver(WifiTestCard card) {
            this.card = card;
        }

        @Override
        public final void onPreHandle(Context context, Intent intent) {
            // Skips updates until initViews has found the card root.
            if (null != card.cardRoot) {
                card.updateDescription();
            }
        }
    }

    private void reportEvent(byte action) {
        // Type 10 while getShowOrder returns 2, else 11, so the reported type follows the
        // preference flags at the moment of the event.
        int cardType = getShowOrder() == 2 ? 10 : 11;
        new CardReport((byte) cardType, action).report();
    }
}
