/*
 * Shows the installed apps as an expandable list so the user can choose which ones auto-connect,
 * and saves that choice in preferences. A background job lists the installed packages, drops some
 * of them, and sorts the rest into selected, suggested (browsing, IM and bank, taken from remote
 * comma-separated lists) and other groups. When the job finishes on the main thread, updateList
 * builds the adapter's groups from those lists. Child clicks change selectedPackages, and onPause
 * saves it once loading has finished. A guide dialog, the system VPN consent flow,
 * onActivityResult and onNewIntent work together through firstEnterPending and the
 * "first_enter_auto_conn_list" preference.
 */
package com.cmcm.freevpn.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import android.widget.Toast
import butterknife.BindView
import butterknife.ButterKnife
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.analytics.CommandTask
import com.cmcm.freevpn.analytics.PermConversionReport
import com.cmcm.freevpn.pref.PrefManager
import com.cmcm.freevpn.toast.ToastCompat
import com.cmcm.freevpn.ui.adapters.AutoConnAdapter
import com.cmcm.freevpn.ui.adapters.ConnectNode
import com.cmcm.freevpn.ui.dialog.AutoConnPermDialog
import com.cmcm.freevpn.ui.view.CustomAnimExpandListView
import com.cmcm.freevpn.ui.view.TitleBar
import com.cmcm.freevpn.ui.view.TitleBarBuilder
import com.cmcm.freevpn.ui.view.VPNLoadingView
import com.cmcm.freevpn.util.ActivityLauncher
import com.cmcm.freevpn.util.AppLogger
import com.cmcm.freevpn.util.DensityUtils
import com.cmcm.freevpn.util.DisplayUtils
import com.cmcm.freevpn.util.PackageUtils
import com.cmcm.freevpn.util.autoconnect.AutoConnectFilter
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper
import com.cmcm.freevpn.vpn.VpnStatus2
import com.cmsecurity.essential.config.RemoteConfig
import free.vpn.usa.unlock.proxy.leopard.R
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.HashSet

class AutoConnAppListActivity : BaseAppCompatActivity(), ToggleSwitchButton.OnCheckedChangeListener {

    /**
     * Nullable because onDestroy sets it to null, so each use goes through a safe call.
     */
    @JvmField
    @BindView(R.id.list)
    protected var mListView: CustomAnimExpandListView? = null

    @BindView(R.id.auto_conn_header)
    protected lateinit var mHeaderView: View

    @BindView(R.id.auto_conn_loading_view)
    protected lateinit var mLoadingView: View

    @BindView(R.id.auto_conn_loading_progress_view)
    protected lateinit var mLoadingProgressView: VPNLoadingView


    @BindView(R.id.auto_conn_toggle_switch_btn)
    protected lateinit var mAutoConnToggleSwitchBtn: ToggleSwitchButton

    private var loadSubscription: Disposable? = null
    private var adapter: AutoConnAdapter? = null

    private var vpnPermGuideWindow: VpnPermGuideWindow? = null
    private var guideDialog: SafeBrowsingDialog? = null

    /**
     * Created while the activity is constructed, so delayed posts such as scrollToProtectedSection
     * run on the main looper.
     */
    private val uiHandler = Handler()
    /**
     * Set by any change to the selection, including default auto-enabling during load; onPause
     * saves only while it is true and then clears it.
     */
    private var enabledListChanged = false

    /**
     * Set by showGuideDialog on the first visit and cleared once VPN permission is confirmed;
     * while it is set, onResume finishes the activity if VPN status is not ready.
     */
    private var firstEnterPending = false

    /**
     * True only after the load job succeeds, so onPause never saves a partly built selection.
     */
    private var selectionLoaded = false

    /**
     * The group index that scrollToProtectedSection expands; updateList resets it when it is asked
     * to scroll.
     */
    private var protectedSectionIndex = 0

    /**
     * Package names shown checked in the protected group; the load job fills it on a background
     * thread, and child clicks change it later.
     */
    protected val selectedPackages = ArrayList<String>()
    protected val otherApps = ArrayList<AppEntry>()
    protected val browsingApps = ArrayList<AppEntry>()
    protected val imApps = ArrayList<AppEntry>()
    protected val bankApps = ArrayList<AppEntry>()
    /**
     * Packages to enable by default, read from remote config in onCreate; they also bypass the
     * prefix filter during loading.
     */
    private var defaultEnabledPackages: ArrayList<String>? = null
    /**
     * Fixed packages that bypass the prefix filter and sort ahead of the other apps in the "other"
     * group.
     */
    private lateinit var pinnedPackages: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_conn_app_list)
        ButterKnife.bind(this)
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        TitleBarBuilder.create(titleBar)
                .setBackgroundColor(getResources().getColor(R.color.gen_primary_color))
                .setBackClickListener(View.OnClickListener { finish() })
                .setTitle(R.string.vpn_ac_title)
        // The toggle is set before its listener is attached, so restoring the saved state does not
        // call onCheckedChanged.
        mAutoConnToggleSwitchBtn.setChecked(PrefManager.getInstance().getBoolean("auto_connect_switch", false))
        mAutoConnToggleSwitchBtn.setOnCheckedChangeListener(this)
        val statusBarHeight = DensityUtils.getStatusBarHeight(FreeVPNApplication.getInstance())
        DensityUtils.adjustHeader(mHeaderView, mAutoConnToggleSwitchBtn, -statusBarHeight, DisplayUtils.dpToPxScreen(-65f))
        // Tapping a child flips its checked state and mirrors the change in selectedPackages; the
        // adapter is null until loading completes, so earlier taps do nothing.
        mListView?.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                val adapter = adapter
                if (null != adapter) {
                    val node = adapter.getChildItem(groupPosition, childPosition)
                    node?.let {
                        it.checked = !it.checked
                        if (it.checked) { // enable in auto conn list
                            selectedPackages.add(it.packageName)
                            logSelection(it.packageName, true)
                        } else {
                            selectedPackages.remove(it.packageName)
                            logSelection(it.packageName, false)
                        }
                        adapter.notifyDataSetChanged()
                        enabledListChanged = true
                    }
                }
                // Returning true consumes the click, so the list runs no default child handling.
                return true
            }
        })
        mListView?.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {

            override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
                val adapter = adapter
                // Consumes the click only for the last group, so tapping that group's header does
                // not expand or collapse it; other groups keep the default behaviour.
                return adapter != null && adapter.getGroupCount() - 1 == groupPosition
            }
        })
        // The list is hidden but still takes up its space while auto-connect is off;
        // onCheckedChanged switches this later.
        mListView?.setVisibility(if (PrefManager.getInstance().getBoolean("auto_connect_switch", false)) View.VISIBLE else View.INVISIBLE)
        defaultEnabledPackages = PackageUtils.splitToList(RemoteConfig.getString("cm_vpn", "auto_conn_default_enable_list",
                "com.android.chrome,com.opera.browser,org.mozilla.firefox,org.mozilla.focus," +
                        "com.cloudmosa.puffinFree,mobi.mgeek.TunnyBrowser,com.sec.android.app.sbrowser.beta,com.ksmobile.cb," +
                        "com.microsoft.emmx,com.chrome.beta,com.UCMobile.intl,com.opera.mini.native," +
                        "com.explore.web.browser,com.cmcm.armorfly,org.mozilla.firefox_beta,com.apusapps.browser," +
                        "com.google.android.youtube,com.facebook.katana,com.facebook.lite,com.twitter.android"))
        pinnedPackages = PackageUtils.splitToList("com.whatsapp,com.facebook.orca,jp.naver.line.android,com.tencent.mm,com.bbm")
        mLoadingView.setVisibility(View.VISIBLE)
        // Attaching even a null listener makes the overlay clickable, so taps do not reach the
        // list beneath it while loading.
        mLoadingView.setOnClickListener(null)
        mLoadingProgressView.startLoading()

        // An "auto_enable" extra forces the default-enabled packages to be selected, even when
        // auto-connect was already set up.
        val autoEnable = if (intent != null) intent.getBooleanExtra("auto_enable", false) else false

        // Runs the package scan on the IO scheduler and delivers completion on the main thread;
        // the category lists are filled here and only read after onComplete.
        loadSubscription = Completable.create(CompletableOnSubscribe {
            //load data
            val whiteList = AutoConnectHelper.getEnabledPackages()
            val browsingList = PackageUtils.splitToList(RemoteConfig.getString("cm_vpn", "cloud_auto_conn_recomm_browsing_list",
                    "com.android.chrome,com.google.android.youtube,com.pinterest,com.tumblr," +
                            "com.medium.reader,com.android.browser,com.sec.android.app.sbrowser,com.UCMobile.intl," +
                            "com.opera.mini.native,flipboard.app"))
            val imList = PackageUtils.splitToList(RemoteConfig.getString("cm_vpn", "cloud_auto_conn_recomm_im_list",
                    "com.whatsapp,com.facebook.katana,com.facebook.orca,com.instagram.android," +
                            "com.twitter.android,com.snapchat.android,jp.naver.line.android,com.facebook.lite," +
                            "com.google.android.talk,com.tencent.mm,com.skype.raider,com.bbm," +
                            "com.google.android.apps.plus,com.android.email,com.google.android.gm,com.kakao.talk," +
                            "org.telegram.messenger,com.bsb.hike"))

            // Bank and shopping package names from remote config, with a built-in default; the
            // order of this list decides the order inside the group.
            var bankList = PackageUtils.splitToList(RemoteConfig.getString("cm_vpn", "cloud_auto_conn_recomm_bank_list",
                    "com.eg.android.AlipayGphone,cmb.pb,com.google.android.apps.walletnfcrel,com.cmbchina.ccd.pluto.cmbActivity," +
                            "com.paypal.android.p2pmobile,com.mipay.wallet,com.chase.sig.android,com.wf.wellsfargomobile," +
                            "com.creditkarma.mobile,com.snapwork.hdfc,com.sbi.SBIFreedomPlus,com.unionpay," +
                            "com.axis.mobile,com.usaa.mobile.android.usaa,com.whizdm.moneyview,com.csam.icici.bank.imobile," +
                            "com.htsu.hsbcpersonalbanking,com.citi.citimobile,com.discoverfinancial.mobile,com.venmo," +
                            "com.infosys.android.ui,com.easy.currency.extra.androary,com.msf.kbank.mobile,com.squareup.cash," +
                            "com.tdbank,com.ge.capital.konysbiapp,com.fss.umobile,in.chillr," +
                            "com.yahoo.mobile.client.android.TWStock,com.usbank.mobilebanking,com.pnc.ecommerce.mobile,com.kpmoney.android," +
                            "com.esunbank,com.fubon.mbank,com.infonow.bofa,com.alibaba.aliexpresshd," +
                            "com.ebay.mobile,com.contextlogic.wish,com.myntra.android,com.contextlogic.geek," +
                            "com.zalora.android,com.amazon.mShop.android.shopping,com.lazada.android,com.walmart.android," +
                            "com.kohls.mcommerce.opal,com.jabong.android,com.inditex.pullandbear,com.overstock," +
                            "com.biggu.shopsavvy,com.rarewire.forever21,com.hm,com.inditex.zara," +
                            "com.asos.app,com.reebonz.fashion,com.usablenet.mobile.walgreen,com.ikea.catalogue.android," +
                            "air.com.avon.mobile.AvonMobile,com.ticketmaster.mobile.android.na,com.kmart.android,com.aircrunch.shopalerts," +
                            "com.jcp,com.seatgeek.android,com.sears.shopyourway,com.priceline.android.negotiator,com.stubhub"))

            val pm = FreeVPNApplication.getInstance().getPackageManager()
            val packages: MutableList<PackageInfo> =
                    pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)
            //shrink app list
            val filter = AutoConnectFilter()

            // A package counts as whitelisted if it is in the default-enabled list or the pinned
            // list.
            val inCustomWhiteList: (PackageInfo) -> Boolean = {
                defaultEnabledPackages?.contains(it.packageName) == true ||
                        pinnedPackages.contains(it.packageName)
            }
            val originSize = packages.size
            //remove packages without internet permission
            //remove packages if not in custom white list and prefix filter not matched
            val iterator = packages.iterator()
            // Packages that needsFiltering rejects are kept as they are. The rest are removed if
            // they lack internet permission; otherwise they are kept only when whitelisted or when
            // their prefix matches.
            while (iterator.hasNext()) {
                val pkg = iterator.next()
                val needFiltering = AutoConnectFilter.needsFiltering(pkg)
                if (!needFiltering) continue
                if (!AutoConnectFilter.hasInternetPermission(pkg)) {
                    AppLogger.init().apply { "${pkg.packageName} has no internet permission" }
                    iterator.remove()
                    continue
                }
                val packageName = pkg.packageName
                if (inCustomWhiteList(pkg)) {
                    AppLogger.init().apply { "$packageName is in custom white list" }
                    continue
                }
                val keepByPrefix = filter.matchesPrefix(packageName)
                if (keepByPrefix) {
                    AppLogger.init().apply { "$packageName prefix matched " }
                    continue
                }
                AppLogger.init().apply { "${pkg.packageName} is not in white list" }
                iterator.remove()
            }
            AppLogger.init().apply { "shrink from $originSize to ${packages.size}" }

            // Skips packages with an empty name or no launch intent, and the package that matches
            // the imported R class's package.
            for (info in packages) {

                val packageName = info.packageName
                if (TextUtils.isEmpty(packageName) || pm.getLaunchIntentForPackage(packageName) == null
                        || packageName.equals("free.vpn.usa.unlock.proxy.leopard")) {
                    continue
                }

                // Default selection applies when the extra forces it, or when neither
                // "auto_connect_switch" nor "auto_connect_resigned" is set. For example, on a
                // first visit with both false, a default-listed package is selected and marked as
                // changed, so onPause saves it.
                if ((autoEnable || !(PrefManager.getInstance().getBoolean("auto_connect_switch", false) ||
                                PrefManager.getInstance().getBoolean("auto_connect_resigned", false))) &&
                        containsPackage(defaultEnabledPackages, packageName)) { // enable auto conn by default
                    enabledListChanged = true
                    selectedPackages.add(packageName)
                    continue
                }

                // A package already saved as enabled is selected. Otherwise the first matching
                // list wins, in the order browsing, IM, bank, so a name in both the browsing and
                // IM lists counts as browsing.
                if (containsPackage(whiteList, info.packageName)) {
                    selectedPackages.add(packageName)
                } else {
                    if (containsPackage(browsingList, packageName)) {
                        browsingApps.add(AppEntry(info.packageName, Categories.BROWSING))
                    } else if (containsPackage(imList, packageName)) {
                        imApps.add(AppEntry(info.packageName, Categories.IM))
                    } else if (containsPackage(bankList, packageName)) {
                        bankApps.add(AppEntry(info.packageName, Categories.BANK))
                    } else {
                        otherApps.add(AppEntry(info.packageName, Categories.OTHER))
                    }
                }
            }
            // Sorts each group by its package's position in the remote list, which keeps the order
            // the remote list gives.
            Collections.sort(browsingApps, ListOrderComparator(ArrayList(browsingList)))
            Collections.sort(imApps, ListOrderComparator(ArrayList(imList)))
            Collections.sort(bankApps, ListOrderComparator(ArrayList(bankList)))

            var overflowBrowseApps = ArrayList<AppEntry>()
            var overflowImApps = ArrayList<AppEntry>()
            var overflowBankApps = ArrayList<AppEntry>()

            // Keeps the first three browsing apps and moves the rest to "other". For example, five
            // matches leave three here and add two to otherApps.
            if (browsingApps.size > 3) {
                overflowBrowseApps = ArrayList(browsingApps.subList(3, browsingApps.size))
                browsingApps.subList(3, browsingApps.size).clear()
            }

            if (imApps.size > 3) {
                overflowImApps = ArrayList(imApps.subList(3, imApps.size))
                imApps.subList(3, imApps.size).clear()
            }

            // The bank group keeps only two entries, while browsing and IM keep three.
            if (bankApps.size > 2) {
                overflowBankApps = ArrayList(bankApps.subList(2, bankApps.size))
                bankApps.subList(2, bankApps.size).clear()
            }

            otherApps.addAll(overflowBrowseApps)
            otherApps.addAll(overflowImApps)
            otherApps.addAll(overflowBankApps)
            // Pinned apps come first, then all other entries by label, so entries moved here from
            // a suggested group lose their remote-list order.
            Collections.sort(otherApps, PinnedFirstComparator())

            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Set only on success, so onPause saves only once loading has finished.
                    selectionLoaded = true
                    hideLoading()
                    // showGuideDialog runs before updateList, so on a first visit it has already
                    // set firstEnterPending, and the list is built with the suggested group
                    // collapsed.
                    if (PrefManager.getInstance().getBoolean("auto_connect_switch", false) ||
                            PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                        showGuideDialog()
                    }
                    runOnUiThread { updateList(firstEnterPending) }
                }, {
                    // On error only the overlay is hidden; no adapter is built and selectionLoaded
                    // stays false, so nothing is saved.
                    hideLoading()
                })

        CommandTask.report(1, "", -1)
    }

    /**
     * Routes on the "entry_from" extra: the usage-permission success and VPN-request routes start
     * the VPN permission flow, one route closes the activity, and another expands the protected
     * group.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.getStringExtra("entry_from") != null) {
            if ("com.cmcm.freevpn.intent.SOURCE_APP_USAGE_PERMISSION_SUCCESS".equals(intent.getStringExtra("entry_from"))) {
                logEvent(4)
                PermConversionReport.report(2)
                requestVpnPermission()
            } else if ("com.cmcm.freevpn.intent.VPN_PERM_REQUEST".equals(intent.getStringExtra("entry_from"))) {
                requestVpnPermission()
            } else if ("com.cmcm.freevpn.intent.ACTION_FINISH_SELF".equals(intent.getStringExtra("entry_from"))) {
                if (!this.isFinishing) {
                    finish()
                }
            } else if ("com.cmcm.freevpn.intent.ACTION_SHOW_LIST_ANIM".equals(intent.getStringExtra("entry_from"))) {
                scrollToProtectedSection()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // On a first visit, coming back while VPN status is not ready closes the activity.
        if (firstEnterPending && !VpnStatus2.isReady() && !isFinishing) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        if (enabledListChanged && selectionLoaded) {
            // The HashSet drops duplicate names before saving as a comma-joined string; order is
            // not kept. The write happens only after a change, once loading has finished.
            val selectionSet = HashSet(selectedPackages)
            PrefManager.getInstance().putString("auto_conn_enabled_list", PackageUtils.joinWithComma(selectionSet))
            enabledListChanged = false
        }
        // Reports 11 when the toggle is on and 10 when it is off, each time the activity pauses.
        CommandTask.report((if (mAutoConnToggleSwitchBtn.isChecked()) 11 else 10).toByte(), "", -1)
    }

    override fun onDestroy() {
        super.onDestroy()
        val loadSubscription = loadSubscription
        // Disposing stops the background load from delivering to a destroyed activity.
        if (loadSubscription != null && !loadSubscription.isDisposed) {
            loadSubscription.dispose()
        }
        // Reports the number of saved enabled packages, narrowed to a short.
        CommandTask.report(12, "", AutoConnectHelper.getEnabledPackages().size.toShort())
        // Clears the adapter's context and the view references so later delayed posts find null
        // and do nothing.
        adapter?.context = null
        adapter = null
        mListView = null
        val dialog = guideDialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss()
            guideDialog = null
        }
    }

    /**
     * Saves the new switch state and shows or hides the list. Turning it on without VPN
     * permission, or while VPN status is not ready, opens the guide dialog.
     */
    override fun onCheckedChanged(view: View, b: Boolean) {
        val i = if (b) View.VISIBLE else View.INVISIBLE
        mListView?.setVisibility(i)
        PrefManager.getInstance().setAutoConnectSwitch(b)
        if (b && (!isVpnPermissionGranted() || !VpnStatus2.isReady())) {
            showGuideDialog()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (!isFinishing) {
                    CommandTask.report(3, "", -1)
                    finish()
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getFitsSystemWindowIds(): IntArray {
        return intArrayOf(R.id.root_layout)
    }

    /**
     * Reports 21 when a package is checked and 20 when it is unchecked.
     */
    private fun logSelection(packageName: String?, checked: Boolean) {
        CommandTask.report((if (checked) 21 else 20).toByte(), packageName, -1)
    }

    /**
     * A null list counts as not containing the package.
     */
    private fun containsPackage(list: Collection<*>?, packageName: String?): Boolean {
        return list?.contains(packageName) ?: false
    }

    private fun hideLoading() {
        mLoadingProgressView.stopLoading()
        mLoadingView.setVisibility(View.GONE)
    }

    /**
     * Picks the dialog mode. A first visit shows mode 0 and sets firstEnterPending. Missing
     * permission or readiness later shows mode 1. If neither holds, no dialog appears. A ready VPN
     * status always makes the final status 4; for example, a first visit without permission but
     * with status ready gives fromStatus 3 and then finalStatus 4.
     */
    private fun showGuideDialog() {
        val showStatus: Int
        val fromStatus: Int
        val fromPage: Int = 2
        if (PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
            showStatus = 0
            fromStatus = if (isVpnPermissionGranted() && VpnStatus2.isReady()) {
                5
            } else {
                3
            }
            firstEnterPending = true
        } else if (!(isVpnPermissionGranted() && VpnStatus2.isReady())) {
            showStatus = 1
            fromStatus = 3
        } else {
            return
        }

        val finalStatus: Int
        if (VpnStatus2.isReady()) {
            finalStatus = 4
        } else {
            finalStatus = fromStatus
        }

        guideDialog = AutoConnPermDialog(this, showStatus, finalStatus, fromPage)
        guideDialog?.show()

        if (showStatus == 0) {
            CommandTask(2, 1, "", -1).send()
        } else if (showStatus == 1) {
            CommandTask(3, 1, "", -1).send()
        }
    }

    /**
     * sortKey is the app label, read once at construction; entries are built during the background
     * load, so the lookup happens off the main thread.
     */
    class AppEntry constructor(pkg: String, cat: Int) {
        val packageName: String = pkg
        val category = cat
        val sortKey: String = PackageUtils.getAppLabel(packageName)
    }

    /**
     * Category codes that updateList maps to subtitles; OTHER falls back to the browsing subtitle.
     */
    object Categories {
        val OTHER = -1
        val BROWSING = 0
        val IM = 1
        val BANK = 2
    }

    /**
     * Builds up to three groups (protected, suggested, other), each only when it has entries, and
     * replaces the adapter. When scrollToProtected is true, the index becomes 1 if a protected
     * group exists and 0 otherwise, and the suggested group starts collapsed.
     */
    private fun updateList(scrollToProtected: Boolean) {
        if (scrollToProtected) {
            protectedSectionIndex = 0
        }
        val itemList = ArrayList<ConnectNode>()
        if (selectedPackages.size > 0) {
            val protectedSection = ConnectNode(R.string.vpn_ac_apps_protected)
            for (pkg in selectedPackages) {
                val child = ConnectNode(pkg, true, -1)
                protectedSection.addChild(child)
            }
            itemList.add(protectedSection)
            if (scrollToProtected) {
                protectedSectionIndex++
            }
        }

        // Suggested children keep the order browsing, IM, bank, each group already sorted and cut
        // down during loading.
        val recomm: ArrayList<AppEntry> = ArrayList()
        if (browsingApps.size > 0) {
            recomm.addAll(browsingApps)
        }
        if (imApps.size > 0) {
            recomm.addAll(imApps)
        }
        if (bankApps.size > 0) {
            recomm.addAll(bankApps)
        }

        if (recomm.size > 0) {
            val recommendSection = ConnectNode(R.string.vpn_ac_apps_suggested)
            for (entry in recomm) {
                val subTitle = when (entry.category) {
                    Categories.BROWSING -> R.string.vpn_ac_suggested_subtitle_hide
                    Categories.IM -> R.string.vpn_ac_suggested_subtitle_protect
                    Categories.BANK -> R.string.vpn_ac_suggested_subtitle_encrypt
                    else -> R.string.vpn_ac_suggested_subtitle_hide
                }
                val child = ConnectNode(entry.packageName, false, subTitle)
                recommendSection.addChild(child)
            }
            itemList.add(recommendSection)
            recommendSection.expanded = !scrollToProtected
        }

        if (otherApps.size > 0) {
            val otherSection = ConnectNode(R.string.vpn_ac_apps_other)
            for (entry in otherApps) {
                val child = ConnectNode(entry.packageName, false, -1)
                otherSection.addChild(child)
            }
            itemList.add(otherSection)
        }
        adapter = AutoConnAdapter(this@AutoConnAppListActivity, itemList)
        mListView?.setAdapter(adapter)
    }

    /**
     * Waits 500 ms before expanding the group, then checks the adapter and list again, since
     * onDestroy may have cleared them in the meantime.
     */
    private fun scrollToProtectedSection() {
        uiHandler.postDelayed({
            val adapter = adapter
            val listView = mListView
            if (listView != null && adapter != null) {
                val group = adapter.getGroupItem(protectedSectionIndex)
                if (null != group) {
                    group.expanded = true
                    listView.expandGroupAnimated(protectedSectionIndex)
                }
            }
        }, 500)
    }

    /**
     * With permission already granted, it takes the same steps as a RESULT_OK result, except that
     * it does not log event 5. Otherwise it shows a guide window over the system consent screen
     * and starts that screen with request code 0. If prepare returns null, it calls
     * onActivityResult directly with RESULT_OK.
     */
    private fun requestVpnPermission() {
        if (isVpnPermissionGranted()) {
            if (firstEnterPending) {
                scrollToProtectedSection()
                firstEnterPending = false
            }
            if (PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                PrefManager.getInstance().putBoolean("first_enter_auto_conn_list", false)
                mAutoConnToggleSwitchBtn.setChecked(true)
            } else {
                ToastCompat.makeText(this, getResources().getString(R.string.vpn_toast_ac_issue_fixed), Toast.LENGTH_LONG).show()
            }
            return
        } else {
            CommandTask(5, 1, "", -1).send()
            val intent: Intent?
            try {
                intent = VpnService.prepare(this)
            } catch (e: Exception) {
                e.printStackTrace()
                // If prepare throws, the flow stops with no dialog, window or result.
                return
            }

            if (intent != null) {
                vpnPermGuideWindow = VpnPermGuideWindow(FreeVPNApplication.getInstance())
                vpnPermGuideWindow?.show()
                ActivityLauncher.startForResult(this, intent, 0)
            } else {
                onActivityResult(0, Activity.RESULT_OK, null)
            }
        }
    }

    /**
     * VpnService.prepare returns null when consent has already been given; an exception counts as
     * not granted.
     */
    private fun isVpnPermissionGranted(): Boolean {
        var granted = false
        try {
            granted = VpnService.prepare(this) == null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return granted
    }

    /**
     * The request code is not checked, so any result reaching this activity takes these steps. OK
     * runs the first-visit handling or shows the "issue fixed" toast, and a cancel closes the
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        vpnPermGuideWindow?.dismiss()
        if (resultCode == Activity.RESULT_OK) {
            if (firstEnterPending) {
                scrollToProtectedSection()
                firstEnterPending = false
            }
            // On the first visit, the preference is cleared and the toggle switched on; on later
            // visits, only the toast is shown.
            if (PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                PrefManager.getInstance().putBoolean("first_enter_auto_conn_list", false)
                mAutoConnToggleSwitchBtn.setChecked(true)
            } else {
                ToastCompat.makeText(this, getResources().getString(R.string.vpn_toast_ac_issue_fixed), Toast.LENGTH_LONG).show()
            }

            logEvent(5)
        } else if (Activity.RESULT_CANCELED == resultCode) {
            if (!isFinishing) {
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Sends the given action id with the fixed second argument 5.
     */
    private fun logEvent(actionId: Byte) {
        val task = CommandTask(actionId, 5, "", -1)
        task.send()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommandTask.report(2, "", -1)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Orders entries by their index in the given list; for example, with the list "a,b,c", entries
     * c and a give 2 − 0 > 0, so a sorts first. The entries compared here come from that same
     * list, so each index is found.
     */
    inner class ListOrderComparator constructor(list: ArrayList<String>) : Comparator<AppEntry> {
        var order: ArrayList<String> = list
        override fun compare(p0: AppEntry?, p1: AppEntry?): Int {
            val orderDiff = order.indexOf(p0!!.packageName) - order.indexOf(p1!!.packageName)
            return orderDiff
        }
    }

    /**
     * Pinned entries sort before unpinned ones; entries that are both pinned or both unpinned are
     * compared by label, ignoring case.
     */
    internal inner class PinnedFirstComparator : Comparator<AppEntry> {
        override fun compare(o1: AppEntry, o2: AppEntry): Int {
            return if (isPinned(o1) && !isPinned(o2)) {
                -1
            } else if (!isPinned(o1) && isPinned(o2)) {
                1
            } else {
                o1.sortKey.compareTo(o2.sortKey, ignoreCase = true)
            }
        }

        private fun isPinned(entry: AppEntry): Boolean {
            return pinnedPackages.contains(entry.packageName)
        }
    }

    companion object {
        private val TAG = AutoConnAppListActivity::class.java.simpleName
    }

}
