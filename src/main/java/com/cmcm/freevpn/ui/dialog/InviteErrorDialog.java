/*
 * Tells the user an invite failed, showing a not-available icon on a low-security-colored banner
 * and an OK button that dismisses. The outcome picks the title and subtitle: 1 for an invalid
 * invite, 2 for a server failure. Priority is 900, both in the inherited field and in the
 * override.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class InviteErrorDialog extends BaseDialog {
    private Context context;
    private int titleRes;
    private int subtitleRes;

    public InviteErrorDialog(Context context, int outCome) {
        super(context);
        this.context = context;

        // Any other outcome leaves both resource ids at 0.
        switch (outCome) {
            case 1:
                this.titleRes = R.string.vpn_invite_friends_invaild_dialog_title;
                this.subtitleRes = R.string.vpn_invite_friends_invaild_dialog_subtitle;
                break;
            case 2:
                this.titleRes = R.string.vpn_invite_friends_server_fail_dialog_title;
                this.subtitleRes = R.string.vpn_invite_friends_server_fail_dialog_subtitle;
                break;
            default:
                break;
        }

        // The setters run on this dialog and return it, so dialog is the same object as this.
        BaseDialog dialog = setBannerIcon(R.string.iconfont_icon_not_available)
                .setBannerColor(ContextCompat.getColor(FreeVPNApplication.getInstance(),
                        R.color.wifi_security_level_low))
                .setTitle(this.titleRes)
                .setDescription(this.subtitleRes);
        dialog.priority = 900;
        dialog.setBackground()
                .setGoBackButton(this.context.getResources().getString(R.string.vpn_button_ok), new View.OnClickListener() {

                    @Override
                    public final void onClick(View paramView) {
                        dismiss();
                    }
                })
                .hideContinueButton()
        ;
    }

    @Override
    public final int getPriority() {
        return 900;
    }
}
