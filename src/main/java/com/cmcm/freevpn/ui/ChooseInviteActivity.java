/*
 * Shows an invite screen that lets the user send a share link and an invite code to another app.
 * onCreate lists the installed packages that have a launch intent and keeps those whose names are
 * in messagingPackageNames. It sorts them and fills a grid with up to four or eight of them,
 * followed by a copy-link cell and a load-more cell. The click listener branches on each cell's
 * packageName: an app cell sends straight to that app with request code 1, and onActivityResult
 * closes the screen when it returns. Load-more opens a system chooser of the remaining share
 * targets, and an "event_close_myself" EventBus message, received between onCreate and onDestroy,
 * also closes the screen.
 */
package com.cmcm.freevpn.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.events.EventMessage;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.receiver.AppChooserReceiver;
import com.cmcm.freevpn.analytics.ActionReport;
import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.analytics.ClickReport;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.adapters.AppChooseAdapter;
import com.cmcm.freevpn.ui.view.ExpandableHeightGridView;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.ScreenSizeUtil;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.PackageInfoCache;
import com.cmcm.freevpn.util.PackageOrderComparator;
import com.cmcm.freevpn.util.ShareUtil;

import de.greenrobot.event.EventBus;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ChooseInviteActivity extends BaseAppCompatActivity {

    /**
     * Package names that count as invite targets; collectInvitePackages keeps installed launchable
     * apps whose names appear here, and the same names are handed to PackageOrderComparator to
     * sort them.
     */
    public static final String[] messagingPackageNames = {
        "com.whatsapp",
        "com.facebook.orca",
        "com.facebook.katana",
        "com.twitter.android",
        "jp.naver.line.android",
        "com.google.android.apps.messaging",        //native messaging - google
        "com.android.mms",                          //native messaging - other
        "com.google.android.gm",
        "com.viber.voip",
        "com.skype.raider",
        "com.tencent.mm",
        "com.google.android.talk",
        "com.snapchat.android",
        "com.tumblr",
        "com.facebook.lite",
        "com.imo.android.imoim",
        "org.telegram.messenger",
        "com.bbm",
        "com.kakao.talk",
        "kik.android",
        "com.asus.message",
        "com.sonyericsson.conversations",
        "com.htc.mms",
        "com.motorola.messaging",
        "com.lenovo.ideafriend",
    };

    @BindView(R.id.choose_invite_header_layout)
    View headerLayout;
    @BindView(R.id.choose_invite_header_close)
    View closeView;
    @BindView(R.id.choose_invite_title_main_txt)
    TextView inviteTitle;
    @BindView(R.id.choose_invite_code_txt)
    TextView inviteCode;

    /**
     * Mutable copy of messagingPackageNames filled in onCreate; collectInvitePackages filters
     * launchable packages against it.
     */
    ArrayList<String> invitePackageNames = new ArrayList<>();
    List<PackageInfo> launchablePackages = new ArrayList<>();
    ArrayList<String> launchablePackageNames = new ArrayList<>();

    /**
     * Launchable installed packages whose names are in invitePackageNames, sorted by
     * collectInvitePackages; the grid shows a prefix of this list.
     */
    List<PackageInfo> matchedInvitePackages = new ArrayList<>();

    private ExpandableHeightGridView appGridView;

    /**
     * Share targets resolved from queryShareTargetNames; the grid uses them only when
     * invitePackageNames is empty.
     */
    List<PackageInfo> shareTargetPackages = new ArrayList<>();
    List<String> shareTargetNames = new ArrayList<>();
    String myInviteCode;

    /**
     * Cells of the grid: the chosen apps followed by the copy-link and load-more entries;
     * gridPackageNames holds only the app names, taken before those two entries are added.
     */
    List<PackageInfo> gridPackages = new ArrayList<>();
    ArrayList<String> gridPackageNames = new ArrayList<>();

    private NetworkStateView networkStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_invite);
        ButterKnife.bind(this);
        // The per-invite score is read from preferences, with 0 as default, and formatted into the
        // title string.
        inviteTitle.setText(FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_invite_friends_explain_code,
                String.valueOf(PrefManager.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0))));

        // A local list is filled and then assigned to the field; a package counts as launchable
        // when the package manager returns a launch intent for it.
        List<PackageInfo> launchablePackages = new ArrayList<>();
        PackageManager mPackageManager = FreeVPNApplication.getInstance().getPackageManager();
        List<PackageInfo> packageInfos = mPackageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo pi = packageInfos.get(i);
            Intent sendIntent = mPackageManager.getLaunchIntentForPackage(pi.packageName);
            if (sendIntent != null) {
                launchablePackages.add(pi);
            }
        }
        this.launchablePackages = launchablePackages;

        // Both name lists must be set before collectInvitePackages runs, because it reads
        // launchablePackages and invitePackageNames.
        launchablePackageNames = extractPackageNames(launchablePackages);
        invitePackageNames = defaultInvitePackageNames();

        shareTargetNames = queryShareTargetNames();
        shareTargetPackages = resolveSharePackageInfos(shareTargetNames);

        collectInvitePackages();

        DensityUtils.expandTouchArea(headerLayout, closeView, -60, -65);

        appGridView = (ExpandableHeightGridView) findViewById(R.id.choose_invite_app_grid_layout);

        AppChooseAdapter adapter;

        if (ScreenSizeUtil.isSmallScreen()) {
            appGridView.setNumColumns(3);
        }
        // Small screens show at most 4 matched apps and others at most 8; with 10 matches on a
        // large screen the grid gets the first 8 plus the copy-link and load-more cells, 10 cells
        // in all.
        if (invitePackageNames.size() > 0) {
            if (ScreenSizeUtil.isSmallScreen()) {
                gridPackages = limitedInvitePackages(4);
            } else {
                gridPackages = limitedInvitePackages(8);
            }

            // Names are taken before the two extra cells are appended, so load-more leaves out
            // exactly the apps already shown.
            gridPackageNames = extractPackageNames(gridPackages);
            adapter = new AppChooseAdapter(gridPackages);

            // Appended cells are PackageInfo objects with only a packageName; the click switch
            // recognizes "fake.copy.link", "fake.load.more" and "fake.empty" and treats any other
            // name as an app to share to.
            PackageInfo copyPackageInfo = createPackageInfo("fake.copy.link");
            gridPackages.add(gridPackages.size(), copyPackageInfo);

            PackageInfo loadPackageInfo = createPackageInfo("fake.load.more");
            gridPackages.add(gridPackages.size(), loadPackageInfo);

        } else {
            // Used when invitePackageNames is empty: every share target, then a copy-link cell,
            // then 3 or 4 "fake.empty" cells depending on screen size.
            adapter = new AppChooseAdapter(shareTargetPackages);

            PackageInfo copyPackageInfo = createPackageInfo("fake.copy.link");
            shareTargetPackages.add(shareTargetPackages.size(), copyPackageInfo);
            if (ScreenSizeUtil.isSmallScreen()) {
                addEmptyPlaceholders(3, shareTargetPackages);
            } else {
                addEmptyPlaceholders(4, shareTargetPackages);
            }
        }

        appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only PackageInfo items are handled, and the two reports after the switch run for
                // every handled cell, including the copy-link, load-more and empty ones.
                if (adapter.getItem(position) instanceof PackageInfo) {
                    PackageInfo info = (PackageInfo) adapter.getItem(position);

                    switch (info.packageName) {
                        // A text/plain ACTION_SEND query finds every share target; one
                        // LabeledIntent is built for each target that is not in the grid and whose
                        // name does not contain the excluded package string. These intents carry
                        // only the link, not the invite-code text.
                        case "fake.load.more":
                            final PackageManager pm = getPackageManager();

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, FreeVPNApplication.getInstance().getResources()
                                    .getString(R.string.vpn_invite_friends_share_subject));

                            intent.putExtra(Intent.EXTRA_TEXT,
                                    FreeVPNApplication.getInstance().getResources()
                                            .getString(R.string.vpn_share_link_code,
                                                    myInviteCode) + "  " + ShareUtil.getShareLink());

                            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                            for (int i=0; i<resolveInfos.size(); i++) {
                                ResolveInfo resolveInfo = resolveInfos.get(i);
                                String packageName = resolveInfo.activityInfo.packageName;
                                if(!gridPackageNames.contains(packageName) && !packageName.contains("com.google.android.apps.docs")) {
                                    Intent newIntent = new Intent();
                                    newIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                                    newIntent.setAction(Intent.ACTION_SEND);
                                    newIntent.setType("text/plain");
                                    newIntent.putExtra(Intent.EXTRA_TEXT, ShareUtil.getShareLink());
                                    newIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    newIntent.setPackage(packageName);
                                    intentList.add(
                                            new LabeledIntent(newIntent, packageName, resolveInfo.loadLabel(pm),
                                                    resolveInfo.icon));
                                }
                            }

                            // The first LabeledIntent becomes the chooser's main intent and the
                            // rest go into EXTRA_INITIAL_INTENTS; when no target is left, nothing
                            // opens.
                            if(intentList.size() != 0) {
                                Intent chooserIntent;
                                // From API 22 the chooser gets an IntentSender, so
                                // AppChooserReceiver is sent a broadcast when the user picks a
                                // target. If building the chooser throws, break leaves the switch
                                // without starting anything.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    Intent broadcastIntent = new Intent(ChooseInviteActivity.this, AppChooserReceiver.class);
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ChooseInviteActivity.this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    try {
                                        chooserIntent = Intent.createChooser(intentList.remove(0), "share", pendingIntent.getIntentSender());
                                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                                intentList.toArray(new LabeledIntent[intentList.size()]));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                } else {
                                    try {
                                        chooserIntent = Intent.createChooser(intentList.remove(0), "share");
                                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                                intentList.toArray(new LabeledIntent[intentList.size()]));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                                try {
                                    // onActivityResult ignores request code 2, so the screen stays
                                    // open after a chooser share.
                                    startActivityForResult(chooserIntent, 2);
                                } catch (Exception e) {
                                    ToastCompat.makeText(ChooseInviteActivity.this,
                                            getResources().getString(R.string.vpn_invite_friends_share_wrong_app),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case "fake.copy.link":
                            // The toast is shown first, then only the share link, without the
                            // invite code, goes on the clipboard; before API 11 the text
                            // ClipboardManager is used, and ClipData from then on.
                            ToastCompat.makeText(FreeVPNApplication.getInstance(), FreeVPNApplication.getInstance().getResources()
                                            .getString(R.string.vpn_invite_friends_copy),
                                    Toast.LENGTH_LONG).show();
                            String copyText = ShareUtil.getShareLink();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(copyText);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", copyText);
                                clipboard.setPrimaryClip(clip);
                            }
                            break;
                        // Filler cells do nothing when tapped.
                        case "fake.empty":
                            break;
                        default:
                            // Sends the subject and the code-plus-link text directly to the tapped
                            // app by setting its package. Request code 1 makes onActivityResult
                            // finish this screen when the user comes back, and if no activity in
                            // that app accepts the intent, the exception is caught and a toast is
                            // shown.
                            List<Intent> intents = new ArrayList<>();
                            Intent intent1 = new Intent(Intent.ACTION_SEND);
                            intent1.setType("text/plain");
                            intent1.putExtra(Intent.EXTRA_SUBJECT, FreeVPNApplication.getInstance().getResources()
                                    .getString(R.string.vpn_invite_friends_share_subject));

                            intent1.putExtra(Intent.EXTRA_TEXT, FreeVPNApplication.getInstance().getResources()
                                    .getString(R.string.vpn_share_link_code,
                                            myInviteCode) + "  " + ShareUtil.getShareLink());
                            intent1.setPackage(info.packageName);
                            intents.add(intent1);

                            try {
                                startActivityForResult(intents.remove(0), 1);
                            } catch (Exception e) {
                                ToastCompat.makeText(ChooseInviteActivity.this, getResources().getString(R.string.vpn_invite_friends_share_wrong_app),
                                        Toast.LENGTH_LONG).show();
                            }
                            break;

                    }

                    ActionReport.reportPackage(info.packageName);
                    ButtonClickEvent.reportPackage(info.packageName);
                }
            }
        });
        appGridView.setAdapter(adapter);
        appGridView.setExpanded(true);
        appGridView.setFocusable(false);
        adapter.notifyDataSetChanged();

        // One action report is sent for each creation, plus a click report when the launching
        // intent has "from" set to "from_noti".
        new ActionReport((byte) 9, (byte) 1).report();
        Intent mIntent = getIntent();
        if (mIntent != null && "from_noti".equals(mIntent.getStringExtra("from"))) {
            new ClickReport((byte) 9).report();
        }

        // Needed for onEventMainThread to receive messages; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        // myInviteCode is set only here, at the end of onCreate; the click handlers read it, and
        // taps cannot arrive before onCreate returns, so they see the value.
        myInviteCode = ShareUtil.getInviteCode();
        inviteCode.setText(Html.fromHtml(getResources().getString(R.string.vpn_invite_friends_my_code, myInviteCode)));

        networkStateView = (NetworkStateView) findViewById(R.id.network_state_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, which passes the network availability at that moment.
        networkStateView.detach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkStateView.register(this, NetworkUtil.isNetworkAvailable(this));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{R.id.root_layout};
    }

    @OnClick(R.id.choose_invite_header_close)
    public void onClick(View view) {
        // Finishes only when the click came from the bound close view; the null check covers a
        // binding that was already cleared.
        if (null != closeView && closeView.getId() == view.getId()) { // close
            finish();
        }
    }


    /**
     * Keeps launchable packages in their original order while filtering them by name, then sorts
     * the result with a PackageOrderComparator built from a fresh copy of the same name list.
     */
    private void collectInvitePackages() {
        for (int i = 0; i < launchablePackages.size(); i++) {
            if (invitePackageNames.contains(launchablePackages.get(i).packageName))
                matchedInvitePackages.add(launchablePackages.get(i));
        }

        final ArrayList<String> messagingPackageNames = defaultInvitePackageNames();
        final Comparator<PackageInfo> packageComparator = new PackageOrderComparator(messagingPackageNames);

        Collections.sort(matchedInvitePackages, packageComparator);
    }

    /**
     * Returns a new mutable list on each call, so callers can change it without touching the
     * static array.
     */
    private static ArrayList<String> defaultInvitePackageNames() {
        return new ArrayList<>(Arrays.asList(messagingPackageNames));
    }

    /**
     * Keeps input order; for example, infos for packages a and b give the list ["a", "b"].
     */
    private static ArrayList<String> extractPackageNames(final List<PackageInfo> packageInfos) {
        final ArrayList<String> packageNames = new ArrayList<>();
        packageNames.clear();
        for (int i = 0; i < packageInfos.size(); i++) {
            packageNames.add(packageInfos.get(i).packageName);
        }
        return packageNames;
    }

    /**
     * Appends count entries named "fake.empty" to the end of packages; a count of 0 adds nothing.
     */
    private static void addEmptyPlaceholders(int count, List<PackageInfo> packages) {
        PackageInfo emptyPackageInfo;
        for (int i = 0; i < count; i++) {
            emptyPackageInfo = createPackageInfo("fake.empty");
            packages.add(packages.size(), emptyPackageInfo);
        }
    }

    /**
     * Only packageName is set; every other field keeps its default.
     */
    private static PackageInfo createPackageInfo(final String packageName) {
        PackageInfo packageInfo;
        packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        return packageInfo;
    }

    /**
     * For example, 10 matches and maxSize 8 give a subList view of the first 8, while 3 matches
     * return matchedInvitePackages itself; either way, later changes to the result also change
     * matchedInvitePackages.
     */
    private List<PackageInfo> limitedInvitePackages(final int maxSize){
        return (matchedInvitePackages.size() >= maxSize) ? matchedInvitePackages.subList(0, maxSize) : matchedInvitePackages;
    }

    /**
     * EventBus delivers each EventMessage posted while this activity is registered on the main
     * thread; only "event_close_myself" closes the screen, and the isFinishing check stops a
     * second finish.
     */
    public void onEventMainThread(EventMessage e) {
        if (e.name.equals("event_close_myself") && !this.isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, a direct share to one app, closes the screen; other codes, such as
        // the chooser's 2, are ignored.
        if (requestCode == 1) {
            this.finish();
        }
    }

    /**
     * A HashSet merges packages that expose several share activities into one entry, so the list
     * holds unique names in no fixed order.
     */
    private List<String> queryShareTargetNames() {
        final HashSet<String> shareTargetNames = new HashSet<>();
        PackageManager pm = getPackageManager();
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            shareTargetNames.add(resolveInfo.activityInfo.packageName);
        }
        return new ArrayList<>(shareTargetNames);
    }

    /**
     * A package that the cache cannot find is skipped after its exception is printed, so the
     * result can be shorter than the input.
     */
    private List<PackageInfo> resolveSharePackageInfos(final List<String> shareTargetNames) {
        List<PackageInfo> packages = new ArrayList<>();
        final PackageManager packageManager = getPackageManager();
        for (final String packageName : shareTargetNames) {
            try {
                packages.add(PackageInfoCache.getInstance().getPackageInfo2(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packages;
    }
}
