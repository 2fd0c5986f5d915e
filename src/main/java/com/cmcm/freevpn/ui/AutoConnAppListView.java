/*
 * Builds a page where the user turns auto-connect on or off and picks which installed, launchable
 * apps it covers, walking them through VPN permission when needed. bindViews restores the switch,
 * then on an io thread sorts installed apps into saved-enabled, three suggested categories from
 * remote-config lists, and the rest; back on the main thread it builds up to three groups
 * (protected, suggested, other) into an AutoConnAdapter. Child taps edit enabledPackages, which
 * onPause saves as one comma-joined pref. showGuide, requestVpnPermission, onNewIntent and
 * onPageActivityResult share firstEnterPending and the "first_enter_auto_conn_list" pref to run
 * the first-entry flow: guide dialog, VPN consent, switch on, then the delayed group expansion.
 * onResume and onPageActivityResult use activity without a null check, so setActivity must run
 * before them.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.CommandTask;
import com.cmcm.freevpn.vpn.VpnStatus2;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.adapters.AutoConnAdapter;
import com.cmcm.freevpn.ui.adapters.ConnectNode;
import com.cmcm.freevpn.ui.host.PagerHostControl;
import com.cmcm.freevpn.ui.dialog.AutoConnPermDialog;
import com.cmcm.freevpn.ui.dialog.BaseDialog;
import com.cmcm.freevpn.ui.view.BasePage;
import com.cmcm.freevpn.ui.view.CustomAnimExpandListView;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.PackageUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;
import com.cmsecurity.essential.config.RemoteConfig;

import free.vpn.usa.unlock.proxy.leopard.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Allow user to enable VPN to specific apps.
 */
public class AutoConnAppListView extends BasePage implements ToggleSwitchButton.OnCheckedChangeListener {
    private static final String TAG2 = AutoConnAppListView.class.getSimpleName();

    @BindView(R.id.list)
    protected CustomAnimExpandListView mListView;
    @BindView(R.id.auto_conn_toggle_switch_btn)
    protected ToggleSwitchButton mAutoConnToggleSwitchBtn;
    @BindView(R.id.auto_conn_header)
    protected View mHeaderView;
    @BindView(R.id.auto_conn_loading_progress_view)
    protected VPNLoadingView mLoadingProgressView;
    @BindView(R.id.auto_conn_loading_view)
    protected View mLoadingView;
    /**
     * Set when a child tap changes enabledPackages; onPause writes the list to prefs and clears
     * it, so edits are saved when the person leaves the page.
     */
    boolean enabledListChanged = false;
    /**
     * True from the first-entry guide in showGuide until VPN permission is granted. While it
     * holds, onResume closes the activity if the VPN is not ready, the suggested group starts
     * collapsed, and protectedGroupIndex is recomputed when groups are built.
     */
    boolean firstEnterPending = false;
    Activity activity;
    protected PagerHostControl pagerController;
    /**
     * Group that expandProtectedGroup opens. During first entry the build step resets it to 0 and
     * adds 1 if a protected group was added first. With enabled apps and suggestions, groups are
     * [protected, suggested, other] and the index is 1, the suggested group. With no enabled apps
     * it stays 0, the first group built. Outside first entry it keeps its last value.
     */
    int protectedGroupIndex = 0;
    /**
     * Null until the group build runs on the main thread; the tap handler and expandProtectedGroup
     * both check for null, and onDestroy clears it.
     */
    AutoConnAdapter adapter;
    /**
     * Created on the thread that constructs the page; used only to post the delayed group
     * expansion.
     */
    private Handler handler = new Handler();
    private BaseDialog guideDialog;
    private Disposable subscription;
    private Disposable secondSubscription;
    /**
     * Overlay shown while the system VPN consent screen is open; onPageActivityResult dismisses it
     * whatever the result.
     */
    private VpnPermGuideWindow vpnConnector;

    public AutoConnAppListView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_auto_conn_app_list;
    }

    /**
     * Packages the user has switched on, filled on the loading thread from the saved list and then
     * changed by child taps. Duplicates are dropped when saved, since onPause goes through a
     * HashSet.
     */
    ArrayList<String> enabledPackages = new ArrayList<String>();
    /**
     * Launchable apps in no suggested list, plus the suggested apps cut off by the per-category
     * limits; sorted by label before the groups are built.
     */
    ArrayList<AppEntry> otherApps = new ArrayList<AppEntry>();

    /**
     * Installed apps found in the browsing list, kept in that list's order and cut to at most 3;
     * the IM list keeps at most 3 and the bank list at most 2.
     */
    ArrayList<AppEntry> browsingApps = new ArrayList<AppEntry>();
    ArrayList<AppEntry> imApps = new ArrayList<AppEntry>();
    ArrayList<AppEntry> bankApps = new ArrayList<AppEntry>();

    @Override
    public final void bindViews() {
        // Fills every @BindView field, so it must come before any use of mListView, the switch or
        // the loading views below.
        ButterKnife.bind(this);

        super.onFinishInflate();
        // The switch state is restored before the listener is attached, so this restore does not
        // reach onCheckedChanged and cannot open the guide.
        mAutoConnToggleSwitchBtn.setChecked(PrefManager.getInstance().getBoolean("auto_connect_switch", false));
        mAutoConnToggleSwitchBtn.setOnCheckedChangeListener(this);

        final int statusBarHeight = DensityUtils.getStatusBarHeight(FreeVPNApplication.getInstance());
        DensityUtils.offsetViews(mHeaderView, mAutoConnToggleSwitchBtn, -statusBarHeight, -65);

        // Flips the tapped node and mirrors the change in enabledPackages. A suggested or other
        // app that is checked stays in its group until the groups are rebuilt; it only joins the
        // protected group on a later bind. remove drops the first matching entry only. Returning
        // true consumes the tap.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (adapter != null) {
                    ConnectNode child = adapter.getChildItem(groupPosition, childPosition);
                    if (child != null) {
                        child.checked = !child.checked;
                        if (child.checked) {
                            enabledPackages.add(child.packageName);

                            // Action 21 is reported when an app is switched on and 20 when it is
                            // switched off, each with the package name.
                            CommandTask.reportAction((byte) 21, child.packageName, (short) -1);
                        } else {
                            enabledPackages.remove(child.packageName);

                            CommandTask.reportAction((byte) 20, child.packageName, (short) -1);
                        }
                        adapter.notifyDataSetChanged();
                        enabledListChanged = true;
                    }
                }
                return true;
            }
        });

        // Always consuming group clicks means tapping a header never opens or closes it; groups
        // open only via node.expanded or expandProtectedGroup.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        final boolean isSwitchOn = PrefManager.getInstance().getBoolean("auto_connect_switch", false);
        // INVISIBLE rather than GONE keeps the list's space in the layout while the switch is off;
        // onCheckedChanged applies the same rule.
        mListView.setVisibility(isSwitchOn ? View.VISIBLE : View.INVISIBLE);

        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setOnClickListener(null);
        mLoadingProgressView.startLoading();

        // load installed apps and sort them into the list groups
        subscription = io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public void subscribe(final io.reactivex.CompletableEmitter e) {
                // These lookups run on the io thread; a missing or failing remote value still
                // yields a list from the built-in defaults, and the saved enabled list comes from
                // AutoConnectHelper.
                final ArrayList<String> enabledAppList = getEnableAppList();
                final ArrayList<String> recommBrowsingAppList = getBrowsingAppList();
                final ArrayList<String> recommImAppList = getImAppList();
                final ArrayList<String> recommBankAppList = getBankAppList();

                PackageManager pm = FreeVPNApplication.getInstance().getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    String packageName = packageInfo.packageName;
                    // Only packages with a launch intent are listed, so services and libraries
                    // without a launcher entry never appear.
                    if (!TextUtils.isEmpty(packageName) && pm.getLaunchIntentForPackage(packageName) != null) {
                        // hide own package name
                        if (packageName.equals("free.vpn.usa.unlock.proxy.leopard")) {
                            continue;
                        }

                        // Enabled status wins over category, so an enabled app is never also
                        // suggested or in the other group. Among suggestions the first matching
                        // list wins: browsing, then IM, then bank, so a package in two lists lands
                        // only in the earlier one.
                        if (enabledAppList != null && enabledAppList.contains(packageName)) {
                            enabledPackages.add(packageName);
                        } else {
                            if (recommBrowsingAppList != null && recommBrowsingAppList.contains(packageName)) {
                                browsingApps.add(new AppEntry(packageName, CATEGORY_BROWSING));
                            } else if (recommImAppList != null && recommImAppList.contains(packageName)) {
                                imApps.add(new AppEntry(packageName, CATEGORY_IM));
                            } else if (recommBankAppList != null && recommBankAppList.contains(packageName)) {
                                bankApps.add(new AppEntry(packageName, CATEGORY_BANK));
                            } else {
                                otherApps.add(new AppEntry(packageName, CATEGORY_UNKNOWN));
                            }
                        }
                    }
                }

                //sort recommend app
                //sort by cloud list order
                Collections.sort(browsingApps, new IndexComparator(new ArrayList<String>(recommBrowsingAppList)));
                // Each category is ordered by position in its remote list. Example: list [a, b, c]
                // with c and a installed gives a (index 0) before c (index 2).
                Collections.sort(imApps, new IndexComparator(new ArrayList<String>(recommImAppList)));
                Collections.sort(bankApps, new IndexComparator(new ArrayList<String>(recommBankAppList)));

                // Overflow lists start empty, so the addAll calls below add nothing when a
                // category is within its limit.
                ArrayList<AppEntry> overflowBrowsingApps = new ArrayList<AppEntry>();
                ArrayList<AppEntry> overflowImApps = new ArrayList<AppEntry>();
                ArrayList<AppEntry> overflowBankApps = new ArrayList<AppEntry>();

                //show 3 browsing app and 3 IM app and 2 bank app at most in recommend list
                int overflowLimit = 3;
                // Example with 5 browsing apps: entries 3 and 4 are copied into the overflow list,
                // then the same subList view is cleared so browsingApps keeps 0 to 2. The copy
                // must happen before clear, since subList is a live view.
                if (browsingApps.size() > overflowLimit) {
                    overflowBrowsingApps = new ArrayList<AppEntry>(browsingApps.subList(overflowLimit, browsingApps.size()));
                    browsingApps.subList(overflowLimit, browsingApps.size()).clear();
                }

                if (imApps.size() > overflowLimit) {
                    overflowImApps = new ArrayList<AppEntry>(imApps.subList(overflowLimit, imApps.size()));
                    imApps.subList(overflowLimit, imApps.size()).clear();
                }

                // Bank suggestions keep only 2 entries; the limit is reassigned here after
                // browsing and IM used 3.
                overflowLimit = 2;
                if (bankApps.size() > overflowLimit) {
                    overflowBankApps = new ArrayList<AppEntry>(bankApps.subList(overflowLimit, bankApps.size()));
                    bankApps.subList(overflowLimit, bankApps.size()).clear();
                }

                //move overflowing recommended apps to the other apps
                otherApps.addAll(overflowBrowsingApps);
                // Overflowed suggestions keep their category value but join the other group, where
                // the category is not used.
                otherApps.addAll(overflowImApps);
                otherApps.addAll(overflowBankApps);

                // Case-insensitive label order, so overflowed suggestions are mixed in with the
                // rest rather than kept at the end.
                Collections.sort(otherApps, new NameComparator());

                //throw terminal event
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Action() {
                    // Runs on the main thread once the io work completes; the app lists are fully
                    // filled by then.
                    @Override
                    public void run() {
                        mLoadingProgressView.stopLoading();
                        mLoadingView.setVisibility(View.GONE);

                        // The guide is considered when the switch is on or on first entry (the
                        // pref defaults to true when absent); showGuide itself returns early
                        // outside first entry when VPN is prepared and ready.
                        if (PrefManager.getInstance().getBoolean("auto_connect_switch", false)
                                || PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                            showGuide();
                        }
                        if (activity != null) {
                            // showGuide runs first, so on first entry firstEnterPending is already
                            // true when the groups below are built. This callback is already on
                            // the main thread, so runOnUiThread runs the block at once.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (firstEnterPending) {
                                        // reset index to 0 if it is the first time to enter
                                        protectedGroupIndex = 0;
                                    }
                                    ArrayList<ConnectNode> groups = new ArrayList<>();

                                    // Every enabled package becomes a checked child, in the order
                                    // the loader found them.
                                    if (enabledPackages != null && enabledPackages.size() > 0) {
                                        ConnectNode protectedAppsGroup = new ConnectNode(R.string.vpn_ac_apps_protected);
                                        for (String pkg : enabledPackages) {
                                            protectedAppsGroup.addChild(new ConnectNode(pkg, true, -1));
                                        }

                                        groups.add(protectedAppsGroup);

                                        if (firstEnterPending) {
                                            protectedGroupIndex++;
                                        }
                                    }

                                    // Suggestions appear as browsing, then IM, then bank, each in
                                    // remote-list order.
                                    ArrayList<AppEntry> recommAppList = getRecommAppList();

                                    if (recommAppList != null && recommAppList.size() > 0) {
                                        int subTitleId;
                                        ConnectNode recommAppsGroup = new ConnectNode(R.string.vpn_ac_apps_suggested);
                                        for (AppEntry pkg : recommAppList) {
                                            // Defaults to the browsing subtitle; only the three
                                            // suggested categories reach this switch, so the
                                            // default is never left for another value.
                                            subTitleId = R.string.vpn_ac_suggested_subtitle_hide;
                                            switch (pkg.category) {
                                                case CATEGORY_BROWSING:
                                                    subTitleId = R.string.vpn_ac_suggested_subtitle_hide;
                                                    break;
                                                case CATEGORY_IM:
                                                    subTitleId = R.string.vpn_ac_suggested_subtitle_protect;
                                                    break;
                                                case CATEGORY_BANK:
                                                    subTitleId = R.string.vpn_ac_suggested_subtitle_encrypt;
                                                    break;
                                            }
                                            recommAppsGroup.addChild(new ConnectNode(pkg.packageName, false, subTitleId));
                                        }
                                        groups.add(recommAppsGroup);

                                        // On first entry the suggested group starts collapsed so
                                        // expandProtectedGroup can open a group with animation
                                        // later; otherwise it starts open.
                                        recommAppsGroup.expanded = !firstEnterPending;
                                    }

                                    if (otherApps != null && otherApps.size() > 0) {
                                        ConnectNode uprotectedAppsGroup = new ConnectNode(R.string.vpn_ac_apps_other);
                                        for (AppEntry pkg : otherApps) {
                                            uprotectedAppsGroup.addChild(new ConnectNode(pkg.packageName, false, -1));
                                        }
                                        groups.add(uprotectedAppsGroup);
                                    }
                                    // Each build makes a new adapter, which replaces any earlier
                                    // one on the list.
                                    adapter = new AutoConnAdapter(activity, groups);
                                    mListView.setAdapter(adapter);
                                }
                            });
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable o) {
                        // On failure only the loader is hidden; no adapter is set, so the list
                        // stays empty.
                        mLoadingProgressView.stopLoading();
                        mLoadingView.setVisibility(View.GONE);
                    }
        });

        secondSubscription = io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) {
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String o) {
                        mLoadingProgressView.stopLoading();
                        mLoadingView.setVisibility(View.GONE);

                        if (PrefManager.getInstance().getBoolean("auto_connect_switch", false)
                                || PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                            showGuide();
                        }
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (firstEnterPending) {
                                        // reset index to 0 if it is the first time to enter
                                        protectedGroupIndex = 0;
                                    }
                                    ArrayList<ConnectNode> groups = new ArrayList<>();

                                    if (enabledPackages != null && enabledPackages.size() > 0) {
                                        ConnectNode protectedAppsGroup = new ConnectNode(R.string.vpn_ac_apps_protected);
                                        for (String pkg : enabledPackages) {
                                            protectedAppsGroup.addChild(new ConnectNode(pkg, true, -1));
                                        }

                                        groups.add(protectedAppsGroup);

                                        if (firstEnterPending) {
                                            protectedGroupIndex++;
                                        }
                                    }

                                    ArrayList<AppEntry> recommAppList = getRecommAppList();

                                    if (recommAppList != null && recommAppList.size() > 0) {
                                        int subTitleId;
                                        ConnectNode recommAppsGroup = new ConnectNode(R.string.vpn_ac_apps_suggested);
                                        for (AppEntry pkg : recommAppList) {
                                            subTitleId = R.string.vpn_ac_suggested_subtitle_hide;
                                            switch (pkg.category) {
                                                case CATEGORY_BROWSING:
                                                    subTitleId = R.string.vpn_ac_suggested_subtitle_hide;
                                                    break;
                                                case CATEGORY_IM:
                                                    subTitleId = R.string.vpn_ac_suggested_subtitle_protect;
                                                    break;
                                                case CATEGORY_BANK:
                                                    subTitleId = R.string.vpn_ac_suggested_subtitle_encrypt;
                                                    break;
                                            }
                                            recommAppsGroup.addChild(new ConnectNode(pkg.packageName, false, subTitleId));
                                        }
                                        groups.add(recommAppsGroup);

                                        recommAppsGroup.expanded = !firstEnterPending;
                                    }

                                    if (otherApps != null && otherApps.size() > 0) {
                                        ConnectNode uprotectedAppsGroup = new ConnectNode(R.string.vpn_ac_apps_other);
                                        for (AppEntry pkg : otherApps) {
                                            uprotectedAppsGroup.addChild(new ConnectNode(pkg.packageName, false, -1));
                                        }
                                        groups.add(uprotectedAppsGroup);
                                    }
                                    adapter = new AutoConnAdapter(activity, groups);
                                    mListView.setAdapter(adapter);
                                }
                            });
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable o) {
                        mLoadingProgressView.stopLoading();
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
        // Action 1 is reported each time the page binds.
        CommandTask.reportAction((byte) 1, "", (short) -1);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getStringExtra("entry_from") != null) {
            if ("com.cmcm.freevpn.intent.SOURCE_APP_USAGE_PERMISSION_SUCCESS".equals(intent.getStringExtra("entry_from"))) {
                reportEvent((byte) 4);
                requestVpnPermission();
            } else if ("com.cmcm.freevpn.intent.VPN_PERM_REQUEST".equals(intent.getStringExtra("entry_from"))) {
                requestVpnPermission();
            } else if ("com.cmcm.freevpn.intent.ACTION_FINISH_SELF".equals(intent.getStringExtra("entry_from"))) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } else if ("com.cmcm.freevpn.intent.ACTION_SHOW_LIST_ANIM".equals(intent.getStringExtra("entry_from"))) {
                expandProtectedGroup();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // During first entry, coming back with the VPN not ready closes the activity; the
        // first-entry pref stays true, so the first-entry guide is chosen again next time.
        if (firstEnterPending && !VpnStatus2.isReady() && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Only written when a tap changed the list. The HashSet drops duplicates and does not keep
        // order, so the saved order may differ from the screen.
        if (enabledListChanged) {
            HashSet<String> packageSet = new HashSet<>(enabledPackages);
            PrefManager.getInstance().putString("auto_conn_enabled_list", PackageUtils.joinWithComma(packageSet));
            enabledListChanged = false;
        }

        // Reports 11 when the switch is on, 10 when off, on every pause.
        CommandTask.reportAction(mAutoConnToggleSwitchBtn.isChecked() ? (byte) 11 : (byte) 10, "", (short) -1);
    }

    @Override
    public final void onDestroy() {
        // Disposing both loads stops their main-thread callbacks from touching views after the
        // page is gone.
        super.onDestroy();

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (secondSubscription != null && !secondSubscription.isDisposed()) {
            secondSubscription.dispose();
        }

        // Reads the list saved by AutoConnectHelper, which onPause has already updated by this
        // point; its size is cast to short.
        CommandTask.reportAction((byte) 12, "", (short) getEnableAppList().size());

        if (adapter != null) {
            // Clears the adapter's reference to the activity context before dropping the adapter.
            adapter.context = null;
            adapter = null;
        }
        mListView = null;
    }

    /**
     * ToggleSwitchButton status switched
     * @param enabled new state of the switch
     */
    @Override
    public final void onCheckedChanged(View v, boolean enabled) {
        // Shows or hides the list and saves the switch. Only turning it on can open the guide, and
        // only when VPN consent is missing or VpnStatus2 reports not ready; turning it off never
        // shows a dialog.
        mListView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        PrefManager.getInstance().setAutoConnectSwitch(enabled);

        if (enabled && (!isVpnPrepared() || !VpnStatus2.isReady())) {
            showGuide();
        }
    }

    /**
     * Mode is 0 on first entry and 1 afterwards. Outside first entry the method returns without a
     * dialog when VPN is prepared and ready. Whatever branch ran, the style passed on ends as 4
     * when VpnStatus2.isReady() holds at the last check and 3 otherwise. Example: first entry with
     * consent given and VPN ready sets 5, then the ready check makes it 4.
     */
    final void showGuide() {
        int style = 3;
        int mode = 0;

        if (!PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
            mode = 1;
            if (!isVpnPrepared() || !VpnStatus2.isReady()) {
                style = 3;
            } else {
                return;
            }
        } else {
            // Set every time the first-entry guide is chosen, and cleared only after consent
            // succeeds via requestVpnPermission or onPageActivityResult.
            this.firstEnterPending = true;
            if (isVpnPrepared() && VpnStatus2.isReady()) {
                style = 5;
            }
        }

        if (VpnStatus2.isReady()) {
            style = 4;
        }

        // The newest dialog replaces guideDialog; an earlier one is not dismissed here.
        guideDialog = new AutoConnPermDialog(activity, mode, style, 2);
        guideDialog.show();

        // Action 2 is reported for the first-entry guide and 3 for the later guide.
        if (mode == 0) {
            new CommandTask((byte) 2, (byte) 1, "", (short) -1).report();
        } else if (mode == 1) {
            new CommandTask((byte) 3, (byte) 1, "", (short) -1).report();
        }
    }

    /**
     * Opens group protectedGroupIndex after 500 ms, reading the index when it runs. If the view
     * was destroyed or the adapter is not built by then, nothing happens; node.expanded is set so
     * the adapter state matches the animation.
     */
    private void expandProtectedGroup() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null && adapter != null) {
                    ConnectNode node = adapter.getGroupItem(protectedGroupIndex);
                    if (node != null) {
                        node.expanded = true;
                        mListView.expandGroupAnimated(protectedGroupIndex);
                    }
                }
            }
        }, 500);
    }

    /**
     * One installed app as sorted in the loader. sortLabel is looked up once at construction, on
     * the io thread, and used only by NameComparator.
     */
    public static final class AppEntry {
        String packageName;
        String sortLabel;
        int category;

        private AppEntry(String pn, int category) {
            this.packageName = pn;
            this.sortLabel = PackageUtils.getAppLabel(pn);
            this.category = category;
        }
    }

    /**
     * Same saved list that the loader reads and onDestroy counts.
     */
    final ArrayList<String> getEnableAppList() {
        return AutoConnectHelper.getEnabledPackages();
    }

    /**
     * Remote config key cloud_auto_conn_recomm_browsing_list overrides the built-in
     * comma-separated list; PackageUtils.splitToList turns the result into package names whose
     * order sets the suggestion order.
     */
    final ArrayList<String> getBrowsingAppList() {
        String browningAppsStr = "com.android.chrome,com.google.android.youtube,com.pinterest,com.tumblr,com.medium.reader,com.android.browser,com.sec.android.app.sbrowser,com.UCMobile.intl,com.opera.mini.native,flipboard.app";
        return PackageUtils.splitToList(RemoteConfig.getString("cm_vpn", "cloud_auto_conn_recomm_browsing_list", browningAppsStr));
    }

    /**
     * Same pattern with key cloud_auto_conn_recomm_im_list.
     */
    final ArrayList<String> getImAppList() {
        String imAppsStr = "com.whatsapp,com.facebook.katana,com.facebook.orca,com.instagram.android,com.twitter.android,com.snapchat.android,jp.naver.line.android,com.facebook.lite,com.google.android.talk,com.tencent.mm,com.skype.raider,com.bbm,com.google.android.apps.plus,com.android.email,com.google.android.gm,com.kakao.talk,org.telegram.messenger,com.bsb.hike";
        return PackageUtils.splitToList(RemoteConfig.getString("cm_vpn", "cloud_auto_conn_recomm_im_list", imAppsStr));
    }

    /**
     * Same pattern with key cloud_auto_conn_recomm_bank_list; its matches use the encrypt
     * subtitle.
     */
    final ArrayList<String> getBankAppList() {
        String bankAppsStr = "com.eg.android.AlipayGphone,cmb.pb,com.google.android.apps.walletnfcrel,com.cmbchina.ccd.pluto.cmbActivity,com.paypal.android.p2pmobile,com.mipay.wallet,com.chase.sig.android,com.wf.wellsfargomobile,com.creditkarma.mobile,com.snapwork.hdfc,com.sbi.SBIFreedomPlus,com.unionpay,com.axis.mobile,com.usaa.mobile.android.usaa,com.whizdm.moneyview,com.csam.icici.bank.imobile,com.htsu.hsbcpersonalbanking,com.citi.citimobile,com.discoverfinancial.mobile,com.venmo,com.infosys.android.ui,com.easy.currency.extra.androary,com.msf.kbank.mobile,com.squareup.cash,com.tdbank,com.ge.capital.konysbiapp,com.fss.umobile,in.chillr,com.yahoo.mobile.client.android.TWStock,com.usbank.mobilebanking,com.pnc.ecommerce.mobile,com.kpmoney.android,com.esunbank,com.fubon.mbank,com.infonow.bofa,com.alibaba.aliexpresshd,com.ebay.mobile,com.contextlogic.wish,com.myntra.android,com.contextlogic.geek,com.zalora.android,com.amazon.mShop.android.shopping,com.lazada.android,com.walmart.android,com.kohls.mcommerce.opal,com.jabong.android,com.inditex.pullandbear,com.overstock,com.biggu.shopsavvy,com.rarewire.forever21,com.hm,com.inditex.zara,com.asos.app,com.reebonz.fashion,com.usablenet.mobile.walgreen,com.ikea.catalogue.android,air.com.avon.mobile.AvonMobile,com.ticketmaster.mobile.android.na,com.kmart.android,com.aircrunch.shopalerts,com.jcp,com.seatgeek.android,com.sears.shopyourway,com.priceline.android.negotiator,com.stubhub";
        return PackageUtils.splitToList(RemoteConfig.getString("cm_vpn", "cloud_auto_conn_recomm_bank_list", bankAppsStr));
    }

    /**
     * CATEGORY_UNKNOWN marks apps put straight into the other group.
     */
    static final int CATEGORY_UNKNOWN = -1;
    static final int CATEGORY_BROWSING = 0;
    static final int CATEGORY_IM = 1;
    static final int CATEGORY_BANK = 2;

    /**
     * Orders entries by their index in priorityList. Example: indexOf gives 4 and 1, so 4 - 1 = 3
     * and the second entry sorts first. A package missing from the list gets -1 and would sort
     * ahead of all others, but the loader only sorts entries that matched the list.
     */
    final class IndexComparator implements Comparator {
        private ArrayList<String> priorityList = new ArrayList<String>();

        @Override
        public int compare(Object lhs, Object rhs) {
            AppEntry lent = (AppEntry) lhs;
            AppEntry rent = (AppEntry) rhs;

            return priorityList.indexOf(lent.packageName) - priorityList.indexOf(rent.packageName);
        }

        public IndexComparator(ArrayList<String> list) {
            priorityList = list;
        }
    }

    /**
     * Case-insensitive comparison of app labels, used only to order the other group.
     */
    final class NameComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            AppEntry lent = (AppEntry) lhs;
            AppEntry rent = (AppEntry) rhs;

            return lent.sortLabel.compareToIgnoreCase(rent.sortLabel);
        }
    }

    /**
     * Returns a new list each call, browsing then IM then bank; empty categories add nothing, so
     * the result can be empty and the suggested group is then skipped.
     */
    final ArrayList<AppEntry> getRecommAppList() {
        ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
        if (browsingApps != null && browsingApps.size() > 0) {
            appList.addAll(browsingApps);
        }

        if (imApps != null && imApps.size() > 0) {
            appList.addAll(imApps);
        }

        if (bankApps != null && bankApps.size() > 0) {
            appList.addAll(bankApps);
        }

        return appList;
    }

    /**
     * Does nothing without an activity. If consent is already given it runs the same success steps
     * as onPageActivityResult without reporting event 5. Otherwise it reports action 5 and asks
     * the system for consent; an exception from VpnService.prepare ends the call silently.
     */
    private void requestVpnPermission() {
        if (activity != null) {
            boolean prepared = isVpnPrepared();
            if (prepared) {
                if (this.firstEnterPending) {
                    expandProtectedGroup();
                    this.firstEnterPending = false;
                }
                // Clearing the first-entry pref before turning the switch on means any guide
                // reached afterwards uses the later-entry mode.
                if (PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                    PrefManager.getInstance().putBoolean("first_enter_auto_conn_list", false);
                    mAutoConnToggleSwitchBtn.setChecked(true);
                } else {
                    // Outside first entry the success is shown as a long toast instead of changing
                    // the switch.
                    ToastCompat.makeText(activity, activity.getResources().getString(R.string.vpn_toast_ac_issue_fixed), Toast.LENGTH_LONG).show();
                }
            } else {
                new CommandTask((byte) 5, (byte) 1, "", (short) -1).report();
                Intent intent = null;
                try {
                    intent = VpnService.prepare(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // A non-null intent means consent is still needed: the overlay is shown and the
                // consent screen opens with request code 0. A null intent means consent was given
                // in the meantime, so the result handler is called directly with RESULT_OK.
                if (intent != null) {
                    // guide window, dismissed in onActivityResult()
                    vpnConnector = new VpnPermGuideWindow(FreeVPNApplication.getInstance());
                    vpnConnector.show();

                    ActivityLauncher.startActivityForResult(activity, intent, 0);
                } else {
                    onPageActivityResult(0, Activity.RESULT_OK, null);
                }
            }
        }
    }

    /**
     * @return true if VPN permission has been granted, otherwise false
     */
    private boolean isVpnPrepared() {
        // VpnService.prepare returns null once this app holds VPN consent, so a null intent means
        // prepared. No activity or an exception from prepare gives false.
        boolean prepared = false;
        if (activity != null) {
            Intent intent = null;
            try {
                intent = VpnService.prepare(activity);
            } catch (Exception e) {
                e.printStackTrace();
                return prepared;
            }

            prepared = (intent == null);
        }
        return prepared;
    }

    @Override
    public final boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay is dismissed for every request code, not only the consent request.
        if (vpnConnector != null) {
            vpnConnector.dismiss();
        }

        // RESULT_OK finishes the first-entry flow and reports event 5; RESULT_CANCELED closes the
        // activity, so declining consent leaves the page. Other result codes only reach super.
        if (resultCode == Activity.RESULT_OK) {
            if (this.firstEnterPending) {
                expandProtectedGroup();
                this.firstEnterPending = false;
            }
            if (PrefManager.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                PrefManager.getInstance().putBoolean("first_enter_auto_conn_list", false);
                mAutoConnToggleSwitchBtn.setChecked(true);
            } else {
                ToastCompat.makeText(activity, activity.getResources().getString(R.string.vpn_toast_ac_issue_fixed), Toast.LENGTH_LONG).show();
            }

            reportEvent((byte) 5);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        super.onPageActivityResult(requestCode, resultCode, data);
        return super.onPageActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports an event of this page.
     */
    private static void reportEvent(byte action) {
        // Sends the given action with the second byte fixed at 5, as used for events 4 and 5.
        new CommandTask(action, (byte) 5, "", (short) -1).report();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses report action 2 and are then handled as usual by super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommandTask.reportAction((byte) 2, "", (short) -1);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setActivity(Activity activity) {
        // Used by the guide dialog, the adapter and the permission flow.
        this.activity = activity;
    }

    /**
     * Does nothing when no pagerController is set.
     */
    private void setPagerEnable(boolean can) {
        AppLogger.init();
        if (pagerController != null) {
            pagerController.setPagingEnabled(can, getIndex());
        }
    }

    /**
     * Does nothing when no pagerController is set.
     */
    private void setCurrentPage(int index) {
        AppLogger.init();
        if (pagerController != null) {
            pagerController.setCurrentPage(index);
        }
    }
}
