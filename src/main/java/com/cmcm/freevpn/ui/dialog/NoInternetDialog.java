/*
 * Tells the user there is no internet connection, with priority 500 held in the inherited field.
 * The close button only dismisses, while the OK button and the back key first send session report
 * 2, 5 and then dismiss. DialogManager creates it when no network is available.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cmcm.freevpn.analytics.SessionReporter;

import free.vpn.usa.unlock.proxy.leopard.R;

public class NoInternetDialog extends BaseDialog {

    private Context context;

    public NoInternetDialog(Context context) {
        super(context);
        this.context = context;

        BaseDialog dialog = setBannerIcon(R.string.iconfont_icon_not_available)
                .setTitle(R.string.vpn_mainpage_no_internet)
                .setDescription(R.string.vpn_no_internet_dialog_subtitle);
        dialog.priority = 500;
        View.OnClickListener closeListener = new View.OnClickListener() {

            @Override
            public final void onClick(View paramView) {
                dismiss();
            }

        };
        // Guards against a layout that has no close view, in which case findViewById returned
        // null.
        if (dialog.closeButton != null) {
            dialog.closeButton.setOnClickListener(closeListener);
        }
        // Called from BaseDialog's key listener, which invokes it only when the back key is
        // released.
        dialog.backListener = new BackListener() {

            @Override
            public final boolean onBack() {
                SessionReporter e = new SessionReporter((byte) 2, (byte) 5);
                e.send();

                dismiss();
                return true;
            }
        };
        dialog.setGoBackButton(this.context.getResources().getString(R.string.vpn_button_ok), new View.OnClickListener() {

                    @Override
                    public final void onClick(View paramView) {
                        SessionReporter e = new SessionReporter((byte) 2, (byte) 5);
                        e.send();

                        dismiss();
                    }
                })
                .hideContinueButton()
                .setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public final void onShow(DialogInterface paramDialogInterface) {

                    }
                });
    }
}
