package com.cmcm.freevpn.card.ad

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.analytics.CardReport
import com.cmcm.freevpn.card.BaseCard
import com.cmcm.freevpn.card.CardState
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.util.DeviceInfo2
import com.cmcm.freevpn.util.DisplayUtils
import com.cmcm.freevpn.vpn.VpnStatus2
import com.cmsecurity.essential.config.RemoteConfig
import free.vpn.usa.unlock.proxy.leopard.R

/**
 * Card offering auto-connect; shown at most three times, a day apart, until the user rates or
 * clicks it.
 */
class AutoConnectCard(ctx: Context) : BaseCard(ctx) {
    private var cardRoot: View? = null

    var mReportShow = false

    override fun onHidden() {
        super.onHidden()
        // Reports and counts the show once per card instance, however often the card is hidden.
        if (!mReportShow) {
            mReportShow = true
            reportEvent(1) // show
            FreeVPNPref.getIns().markAutoConnectShown()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The panel has collapsed: a show in a later session passes the rule and counts again.
        mReportShow = false
    }

    override fun canHandle(state: CardState?): Boolean {
        // The state is not read, and may be null: refreshCards updates the list with none.
        // Remote config can switch the card off; its default is enabled except when the SIM MCC is
        // "424".
        return if (!RemoteConfig.getBoolean("cm_vpn", "autoconnect_card_enabled", DeviceInfo2.getSimMcc(FreeVPNApplication.getInstance()) != "424")) false else FreeVPNPref.getIns().run {
            // A card already shown stays on its panel; a new one needs fewer than three shows, the
            // last one at least 24 h (86,400,000 ms) ago.
            !hasRated() && !hasClickedAutoConnect() && (mReportShow || getShowCount() < 3 && getLastShownTime().let {
                it == 0L || System.currentTimeMillis() - it >= 24 * 60 * 60 * 1000
            })
        }
    }

    override fun getShowOrder(): Int {
        return 12
    }

    override fun getCardType(): Int {
        return 10007
    }

    override fun getLayoutId(): Int {
        return R.layout.card_autoconnect
    }

    override fun initViews() {
        cardRoot = findViewById(R.id.card_root)

        //重新设置底部Margin
        cardRoot?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, 0, 0,
                    DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 10f))
        }
        cardRoot?.setPadding(DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15f), 0,
                DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15f), DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 0f))

        // The click marks the card as clicked, so canHandle rejects it from then on.
        cardRoot?.setOnClickListener {
            hostCallback?.refreshCards()
            reportEvent(2) // click
            FreeVPNPref.getIns().markAutoConnectClicked()
            FreeVPNPref.getIns().markAutoConnectHandled() //标记点击按钮
            VpnStatus2.setStatus(3)
        }
    }

    companion object {

        fun reportEvent(type: Byte) {
            CardReport(12, type).send()
        }
    }
}
