/*
 * Fills the six asset fields of a ConnectADView by id from a source view and nulls them on unbind.
 * The constructor passes inflatedView as that source, not the ConnectADView itself. A missing or
 * wrongly typed view makes the lookup fail with the field named.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class ConnectADView_ViewBinding implements Unbinder {
    private ConnectADView target;

    public ConnectADView_ViewBinding(ConnectADView target, View source) {
        this.target = target;

        target.mAdImage = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'mAdImage'", ImageView.class);
        target.mAdTitle = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'mAdTitle'", TextView.class);
        target.mAdMessage = Utils.findRequiredViewAsType(source, R.id.ad_message, "field 'mAdMessage'", TextView.class);
        target.mAdActionButton = Utils.findRequiredViewAsType(source, R.id.ad_action_btn, "field 'mAdActionButton'", TextView.class);
        // mAdIndication is a plain View, so it is fetched without a type check.
        target.mAdIndication = Utils.findRequiredView(source, R.id.ad_indication, "field 'mAdIndication'");
        target.mAdChoiceContainer = Utils.findRequiredViewAsType(source, R.id.fb_ad_choices_container, "field 'mAdChoiceContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and throws.
        ConnectADView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mAdImage = null;
        target.mAdTitle = null;
        target.mAdMessage = null;
        target.mAdActionButton = null;
        target.mAdIndication = null;
        target.mAdChoiceContainer = null;
    }
}
