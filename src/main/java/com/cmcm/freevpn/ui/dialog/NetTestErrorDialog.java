/*
 * Shows a network-test error with the description text, button label and button action all
 * supplied by the caller. Priority 500 is stored in the inherited field, which getPriority reads
 * through the parent. Its key listener replaces the one BaseDialog installs, so backListener is
 * never consulted: back dismisses, and every key is consumed.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class NetTestErrorDialog extends BaseDialog {
    public NetTestErrorDialog(Context context, String description, String addition, View.OnClickListener addListener) {
        super(context);

        BaseDialog dialog = setBannerIcon(R.string.iconfont_icon_not_available)
                .setTitle(R.string.vpn_net_test_error_popup_title)
                .setDescriptionText(description);
        dialog.priority = 500;
        dialog.setBackground()
                .setGoBackButton(addition, addListener)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public final boolean onKey(DialogInterface paramDialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismiss();
                        }
                        return true;
                    }
                })
                .hideContinueButton();
    }

    @Override
    public final int getPriority() {
        // Returns the inherited priority field, set to 500 in the constructor.
        return super.getPriority();
    }
}
