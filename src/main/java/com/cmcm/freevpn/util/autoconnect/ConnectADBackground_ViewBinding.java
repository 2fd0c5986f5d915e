/*
 * Fills the six view fields of a ConnectADBackground by id from a source view tree and nulls them
 * again on unbind. For ButterKnife.bind(this) in onFinishInflate, that source is the background
 * itself. findRequiredViewAsType fails when a view is absent or of another type and names the
 * field in its message, so the layout must contain every one of these ids.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class ConnectADBackground_ViewBinding implements Unbinder {
    private ConnectADBackground target;

    public ConnectADBackground_ViewBinding(ConnectADBackground target, View source) {
        this.target = target;

        target.progressView = Utils.findRequiredViewAsType(source, R.id.view_progress, "field 'progressView'", ProgressView.class);
        target.statusTextView = Utils.findRequiredViewAsType(source, R.id.view_status_textview, "field 'statusTextView'", TextView.class);
        target.appNameTextView = Utils.findRequiredViewAsType(source, R.id.view_app_name, "field 'appNameTextView'", TextView.class);
        target.appIconImageView = Utils.findRequiredViewAsType(source, R.id.view_app_icon, "field 'appIconImageView'", ImageView.class);
        target.hideTextView = Utils.findRequiredViewAsType(source, R.id.view_hide_button, "field 'hideTextView'", TextView.class);
        target.adContainer = Utils.findRequiredViewAsType(source, R.id.view_ad_container, "field 'adContainer'", ConnectADView.class);
    }

    @Override
    public void unbind() {
        // Copying into a local lets the first call clear this.target and still null the fields. A
        // second call finds target null and throws.
        ConnectADBackground target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.progressView = null;
        target.statusTextView = null;
        target.appNameTextView = null;
        target.appIconImageView = null;
        target.hideTextView = null;
        target.adContainer = null;
    }
}
