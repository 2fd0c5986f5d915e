/*
 * Binds the views of MainActivityPagerSlidingTab's layout into that activity's fields and clears
 * them again on unbind. The constructor looks up every view under the given root by id. unbind
 * nulls the same fields, so the activity no longer holds the views. A binding can be unbound only
 * once.
 */
package com.cmcm.freevpn;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.ui.view.ErrorPromptView;
import com.cmcm.freevpn.ui.view.MainViewPager;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.RevealFrameLayout;
import com.cmcm.freevpn.ui.view.SplashAdView;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

import free.vpn.usa.unlock.proxy.leopard.R;

public class MainActivityPagerSlidingTab_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. null afterwards marks the binding as cleared.
     */
    private MainActivityPagerSlidingTab target;

    public MainActivityPagerSlidingTab_ViewBinding(MainActivityPagerSlidingTab target, View source) {
        this.target = target;
        // findRequiredViewAsType throws, naming the field given as the string argument, when the
        // id is missing under source or the view has another type. A layout change that drops or
        // retypes any of these views therefore makes the whole binding fail.
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleBar.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.main_pager, "field 'mPager'", MainViewPager.class);
        target.mTabStrip = Utils.findRequiredViewAsType(source, R.id.main_tab_strip, "field 'mTabStrip'", PagerSlidingTabStrip.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
        target.mDrawerListView = Utils.findRequiredViewAsType(source, R.id.list_slidermenu, "field 'mDrawerListView'", ListView.class);
        target.mNetworkStateView = Utils.findRequiredViewAsType(source, R.id.network_state_view, "field 'mNetworkStateView'", NetworkStateView.class);
        target.mErrorPromptView = Utils.findRequiredViewAsType(source, R.id.change_date_view, "field 'mErrorPromptView'", ErrorPromptView.class);
        // mLoadingMain and mHideAllUiView are looked up without a type, so any View class in the
        // layout satisfies them.
        target.mLoadingMain = Utils.findRequiredView(source, R.id.loading_main, "field 'mLoadingMain'");
        target.mLoadingCircle = Utils.findRequiredViewAsType(source, R.id.loading_circle, "field 'mLoadingCircle'", VPNLoadingView.class);
        target.mHideAllUiView = Utils.findRequiredView(source, R.id.hide_all_ui_event_view, "field 'mHideAllUiView'");
        target.mScenePullBaseView = Utils.findRequiredViewAsType(source, R.id.scene_pullitem_base, "field 'mScenePullBaseView'", RelativeLayout.class);
        target.mSplashAdLayout = Utils.findRequiredViewAsType(source, R.id.splash_ad_layout, "field 'mSplashAdLayout'", RevealFrameLayout.class);
        target.mSplashAdView = Utils.findRequiredViewAsType(source, R.id.splash_ad_view, "field 'mSplashAdView'", SplashAdView.class);
    }

    @Override
    public void unbind() {
        // target is copied to a local so the field can be cleared before the views are. A second
        // call finds null and throws.
        MainActivityPagerSlidingTab target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Nulls the same fourteen fields the constructor set, so a field added to one list also
        // needs adding to the other.
        target.mTitleBar = null;
        target.mPager = null;
        target.mTabStrip = null;
        target.mDrawerLayout = null;
        target.mNavigationView = null;
        target.mDrawerListView = null;
        target.mNetworkStateView = null;
        target.mErrorPromptView = null;
        target.mLoadingMain = null;
        target.mLoadingCircle = null;
        target.mHideAllUiView = null;
        target.mScenePullBaseView = null;
        target.mSplashAdLayout = null;
        target.mSplashAdView = null;
    }
}
