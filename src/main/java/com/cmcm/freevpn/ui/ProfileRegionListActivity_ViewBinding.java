/*
 * Connects ProfileRegionListActivity's fields to views in the inflated layout and routes clicks on
 * the close view to its onClick. The constructor looks up each view as required, casting the icon
 * and text views to their types. unbind clears the same fields, removes the click listener and
 * drops the target, so calling it twice throws IllegalStateException.
 */
package com.cmcm.freevpn.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class ProfileRegionListActivity_ViewBinding implements Unbinder {
    private ProfileRegionListActivity target;

    /**
     * Kept apart from target.closeView so unbind can still remove the listener after the target's
     * fields are nulled.
     */
    private View viewSelectLocationClose;

    public ProfileRegionListActivity_ViewBinding(final ProfileRegionListActivity target, View source) {
        this.target = target;

        View view;
        target.selectLocationLayout = Utils.findRequiredView(source, R.id.select_location_layout, "field 'selectLocationLayout'");
        target.headerView = Utils.findRequiredView(source, R.id.header_layout, "field 'headerView'");
        // The close view is both stored in a field and given the click listener, so one lookup
        // serves both.
        view = Utils.findRequiredView(source, R.id.select_location_close, "field 'closeView' and method 'onClick'");
        target.closeView = view;
        viewSelectLocationClose = view;
        // DebouncingOnClickListener passes the click on through doClick, which forwards the
        // clicked view to the activity's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.divider2 = Utils.findRequiredView(source, R.id.layout_divider2, "field 'divider2'");
        target.vpnNotAvailable = Utils.findRequiredView(source, R.id.vpn_not_available_layout, "field 'vpnNotAvailable'");
        target.mBfMain = Utils.findRequiredView(source, R.id.black_friday_banner_main, "field 'mBfMain'");
        target.mBfIcon = Utils.findRequiredViewAsType(source, R.id.black_friday_banner_icon1, "field 'mBfIcon'", ImageView.class);
        target.mBfTitle = Utils.findRequiredViewAsType(source, R.id.ad_title_txt, "field 'mBfTitle'", TextView.class);
        target.mBfDesc = Utils.findRequiredViewAsType(source, R.id.ad_description_txt, "field 'mBfDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        ProfileRegionListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.selectLocationLayout = null;
        target.headerView = null;
        target.closeView = null;
        target.divider2 = null;
        target.vpnNotAvailable = null;
        target.mBfMain = null;
        target.mBfIcon = null;
        target.mBfTitle = null;
        target.mBfDesc = null;

        // Clearing the listener keeps the view from holding a reference to the activity after
        // unbind.
        viewSelectLocationClose.setOnClickListener(null);
        viewSelectLocationClose = null;
    }
}
