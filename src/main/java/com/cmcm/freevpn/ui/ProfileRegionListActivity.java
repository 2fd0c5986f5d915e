/*
 * Lets the user pick a VPN region from RegionManager's list and hands the chosen profile id back
 * to the caller. onCreate copies and sorts the regions and fills the list; it shows the banner
 * only when the black-friday pref is on. With no regions, it shows the not-available layout
 * instead. A click compares the account's total quota with the region's blocked quota. With enough
 * quota it finishes with RESULT_OK and profile_id; otherwise it opens EarnScoreDialog with the
 * shortfall. onPause dismisses that dialog, and onDestroy removes the adapter from
 * VpnStatusNotifier.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.accountplan.callback.AccountPlanListener;
import com.cmcm.freevpn.analytics.ActionReporter;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.RegionManager;
import com.cmcm.freevpn.region.RegionProfile;
import com.cmcm.freevpn.region.state.PlanAwareVpnProxy;
import com.cmcm.freevpn.region.state.VpnStatusNotifier;
import com.cmcm.freevpn.ui.adapters.RegionListAdapter;
import com.cmcm.freevpn.ui.dialog.EarnScoreDialog;
import com.cmcm.freevpn.util.AppLogger;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProfileRegionListActivity extends BaseAppCompatActivity {
    @BindView(R.id.select_location_layout)
    View selectLocationLayout;
    @BindView(R.id.header_layout)
    View headerView;
    @BindView(R.id.layout_divider2)
    View divider2;
    @BindView(R.id.select_location_close)
    View closeView;
    @BindView(R.id.vpn_not_available_layout)
    View vpnNotAvailable;

    @BindView(R.id.black_friday_banner_main)
    View mBfMain;
    @BindView(R.id.black_friday_banner_icon1)
    ImageView mBfIcon;
    @BindView(R.id.ad_title_txt)
    TextView mBfTitle;
    @BindView(R.id.ad_description_txt)
    TextView mBfDesc;

    private ListView regionListView;

    private RegionListAdapter regionAdapter;
    ArrayList<RegionProfile> regions = new ArrayList<>();
    EarnScoreDialog countdownDialog = null;
    ProgressDialog loadingDialog;

    AccountPlanListener accountPlan;
    /**
     * Orders optimal regions first (weight 0), then available ones (1), then the rest (2); for
     * example, optimal against unavailable gives 0 - 2 = -2. Collections.sort is stable, so
     * regions of equal weight keep RegionManager's order.
     */
    public final class RegionComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            RegionProfile lRegion = (RegionProfile)lhs;
            RegionProfile rRegion = (RegionProfile)rhs;
            int lWeight = (lRegion.isOptimal()) ? 0: (lRegion.isAvailable() ? 1 : 2);
            int rWeight = (rRegion.isOptimal()) ? 0: (rRegion.isAvailable() ? 1 : 2);
            return lWeight - rWeight;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_region_layout);
        ButterKnife.bind(this);
        DensityUtils.expandTouchArea(selectLocationLayout, closeView, -60, -65);
        // The plan proxy supplies the total quota checked on every region click.
        accountPlan = PlanAwareVpnProxy.getInstance();

        PrefManager.getInstance();
        if (PrefManager.isBlackFridayEnabled()) {
            mBfMain.setVisibility(View.VISIBLE);
            mBfTitle.setText(getResources().getString(R.string.vpn_connected_card_shop_access_title_black));
            mBfDesc.setText(getResources().getString(R.string.vpn_banner_shop_access_subtitle));
        } else {
            mBfMain.setVisibility(View.GONE);
        }

        if (RegionManager.getInstance().hasRegions()) {
            // The regions are copied into this activity's own list, so sorting does not reorder
            // RegionManager's list.
            regions.addAll(RegionManager.getInstance().regions);

            if (!regions.isEmpty()) {
                // Optimal regions first, then available ones.
                Collections.sort(regions, new RegionComparator());

                regionListView = (ListView) findViewById(R.id.regions_lv);
                regionAdapter = new RegionListAdapter(this, regions);
                regionListView.setAdapter(regionAdapter);
                regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Any exception from the lookup, the quota check or the report is caught
                        // and dropped, so the click simply does nothing more.
                        try {
                            RegionProfile regionProfile = regions.get(position);
                            if (regionProfile!= null) {
                                // A negative total counts as 0. Example: a total of 30 against a
                                // blocked quota of 100 gives lackToConnect 70 and opens the
                                // dialog; a total of 100 or more returns the region.
                                long planQuota = Math.max(accountPlan.getTotalQuota(), 0);
                                AppLogger.init();

                                if (planQuota < regionProfile.getBlockedQuota()) {
                                    int lackToConnect = (int) (regionProfile.getBlockedQuota() - planQuota);
                                    // A dialog is only created when none is showing, so repeated
                                    // taps don't stack dialogs.
                                    if (countdownDialog == null || !countdownDialog.isShowing()) {
                                        countdownDialog = new EarnScoreDialog(ProfileRegionListActivity.this, regionProfile.name, lackToConnect, (byte) 11);
                                        countdownDialog.showWithType(Gravity.BOTTOM);
                                    }
                                } else {
                                    Intent resIntent = new Intent();
                                    // The caller reads profile_id from the result intent; finish()
                                    // does not stop this handler, so the click report below still
                                    // runs.
                                    resIntent.putExtra("profile_id", regionProfile.id);
                                    setResult(Activity.RESULT_OK, resIntent);
                                    finish();
                                }
                            }

                            // Report the region click
                            ActionReporter region_click_report = new ActionReporter(regionProfile.id, (short)regionProfile.getBlockedQuota());
                            region_click_report.report();
                        } catch (Exception e) {
                        }

                    }
                });

                // Returning here skips the not-available layout below, which is reached only when
                // RegionManager has no regions or its list is empty.
                regionAdapter.notifyDataSetChanged();
                return;
            }
        }

        // With nothing to list, the header, divider and banner are hidden and the not-available
        // layout takes their place.
        divider2.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        vpnNotAvailable.setVisibility(View.VISIBLE);
        mBfMain.setVisibility(View.GONE);
    }

    @OnClick(R.id.select_location_close)
    public void onClick(View v) {
        // Only the close view triggers finish; it is the only view bound to this handler.
        if (closeView != null && closeView.getId() == v.getId()) {
            finish();
        }
    }

    @Override
    public  void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (countdownDialog != null) {
            // The dialog is dismissed and dropped on pause, so the next click builds a fresh one.
            countdownDialog.dismiss();
            countdownDialog = null;
        }
    }

    @Override
    public  void   onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;

        if (regionAdapter != null) {
            // The adapter exists only when regions were listed, hence the null check before
            // removing it from VpnStatusNotifier's listeners.
            VpnStatusNotifier.getInstance().removeListener(regionAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED, so no region is chosen.
        finish();
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{ R.id.root_layout };
    }
}
