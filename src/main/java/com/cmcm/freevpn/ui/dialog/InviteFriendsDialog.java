/*
 * Announces points earned from invited friends and lets the user collect them. The subtitle uses
 * the singular string for exactly one friend and the plural string with the count otherwise.
 * Collecting or cancelling records the reward for quota points and, after 300 ms on the main
 * thread, opens the score screen with the quota as an extra. When the dialog is shown, the stored
 * invite counters are zeroed and the reward is marked as shown.
 */
package com.cmcm.freevpn.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cmcm.freevpn.analytics.ActionReport;
import com.cmcm.freevpn.analytics.AdStats;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.GetScoreActivity;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class InviteFriendsDialog extends BaseDialog {
    private Context context;
    /**
     * Points from the constructor, passed to the reports, the reward record and the score screen.
     */
    private int quota = 0;

    private int delayMillis = 300;
    /**
     * Bound to the main looper, so the delayed launch runs on the UI thread whichever thread built
     * the dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Started through the handler after delayMillis rather than directly from the click.
     */
    private Runnable openScoreRunnable = new Runnable() {
        @Override
        public final void run() {
            Intent i = new Intent(context, GetScoreActivity.class);
            i.putExtra("extra_quota", quota);
            context.startActivity(i);
        }
    };

    public InviteFriendsDialog(Context context, final int friendNum, final int quotaPointsPer) {
        super(context);
        this.context = context;
        this.quota = quotaPointsPer;

        String content = this.context.getResources().getString(R.string.vpn_dialog_invite_friends_subtitle_single);
        // For example, friendNum 3 gives the plural string with "3"; 0 also takes the plural form.
        if (friendNum != 1) {
            content = this.context.getResources().getString(R.string.vpn_dialog_invite_friends_subtitle_plural, String.valueOf(friendNum));
        }

        BaseDialog dialog = setBannerIcon(R.string.iconfont_popup_invitation)
                .setBannerColor(ContextCompat.getColor(this.context, R.color.invite_friend_bg))
                .setTitle(R.string.vpn_dialog_invite_friends_title)
                .setDescriptionText(content);
        dialog.priority = 800;
        dialog.setBackground()
                .setGoBackButtonById(R.string.vpn_button_get_points, new View.OnClickListener() {
                    @Override
                    public final void onClick(View arg0) {
                        ActionReport report = new ActionReport((byte) 3, (byte) 2);
                        report.send();
                        ActionReport.reportPoints((byte) 3, InviteFriendsDialog.this.quota);

                        // The cancel path below records the same reward, so it is recorded whether
                        // the user collects or cancels.
                        AdStats.recordReward((byte) 3, InviteFriendsDialog.this.quota);

                        handler.postDelayed(openScoreRunnable, delayMillis);

                        // Dismisses after scheduling the launch; the runnable still runs once the
                        // dialog is gone.
                        updateButtonVisibility();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface arg0) {
                        // Cancel skips the action report but still records the reward and
                        // schedules the score screen.
                        AdStats.recordReward((byte) 3, InviteFriendsDialog.this.quota);
                        handler.postDelayed(openScoreRunnable, delayMillis);
                    }
                })
                .setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public final void onShow(DialogInterface arg0) {
                        // Runs only when user info is stored: it zeroes both invited counters,
                        // saves them and marks the reward as shown.
                        UserInfo userInfo = PrefManager.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.setInvitedUser(0);
                            userInfo.setInvitedUserGained(0);
                            PrefManager.getInstance().saveUserInfo(userInfo);
                            PrefManager.getInstance().setInviteRewardShown(true);
                        }
                    }
                })
                .hideContinueButton();

    }

    /**
     * Dismisses only when the context is an Activity that is not finishing; any other context
     * leaves the dialog as it is.
     */
    private void updateButtonVisibility() {
        if (this.context != null && this.context instanceof Activity) {
            if (!((Activity) this.context).isFinishing()) {
                dismiss();
            }
        }
    }

    @Override
    public final void show() {
        this.updateButtonVisibility();

        super.show();
    }

    @Override
    public final int getPriority() {
        return 800;
    }

}
