/*
 * Reports the result of redeeming an invite and offers a next step. Outcome 1 shows a success
 * message whose OK button returns to the main screen. Outcome 2 shows an already-invited message
 * whose button opens the main screen and then the invite chooser. Both paths start activities in a
 * new task through ActivityLauncher, then dismiss the dialog.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.util.ActivityLauncher;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class InviteResultDialog extends BaseDialog {
    private Context context;

    private int titleRes;
    private int subtitleRes;
    private int buttonRes;
    private View.OnClickListener buttonListener;

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * switch assigns it.
     */
    private View.OnClickListener goHomeListener = new View.OnClickListener() {
        @Override
        public final void onClick(View paramView) {
            Intent intent = new Intent(context, MainActivityPagerSlidingTab.class);
            // entry_from 106 tags this entry into the main screen; the invite path uses 105.
            intent.putExtra("entry_from", 106);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(context, intent);
            dismiss();
        }
    };
    private View.OnClickListener inviteListener = new View.OnClickListener() {
        @Override
        public final void onClick(View paramView) {
            // start the pager
            Intent intent = new Intent(context, MainActivityPagerSlidingTab.class);
            intent.putExtra("entry_from", 105);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(context, intent);

            // start the invite pager.
            Intent invite = new Intent(context, ChooseInviteActivity.class);
            invite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(context, invite);

            // dismiss.
            dismiss();
        }
    };

    public InviteResultDialog(Context context, int outCome) {
        super(context);
        this.context = context;

        // Any other outcome leaves the resource ids at 0 and the listener null.
        switch (outCome) {
            case 1:
                this.titleRes = R.string.vpn_invite_friends_success_dialog_title;
                this.subtitleRes = R.string.vpn_invite_friends_success_dialog_subtitle;
                this.buttonRes = R.string.vpn_button_ok;
                this.buttonListener = this.goHomeListener;
                break;
            case 2:
                this.titleRes = R.string.vpn_invite_friends_invited_dialog_title;
                this.subtitleRes = R.string.vpn_invite_friends_invited_dialog_subtitle;
                this.buttonRes = R.string.vpn_pointpage_invite_friends;
                this.buttonListener = this.inviteListener;
                break;
            default:
                break;
        }

        BaseDialog dialog = setBannerIcon(R.string.iconfont_popup_invitation)
                .setBannerColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.pastel_red))
                .setTitle(this.titleRes)
                .setDescription(this.subtitleRes);
        dialog.priority = 900;
        // The button label and listener are the ones chosen by the switch above.
        dialog.setBackground()
                .setGoBackButton(this.context.getResources().getString(this.buttonRes), this.buttonListener)
                .hideContinueButton()
        ;
    }

    @Override
    public final int getPriority() {
        return 900;
    }
}
