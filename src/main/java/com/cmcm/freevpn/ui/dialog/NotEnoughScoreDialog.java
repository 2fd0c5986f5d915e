/*
 * Tells the user they lack the points for a chosen city, using its own two-button layout and
 * hiding the parent's buttons. The positive button sends a click report, opens the main screen and
 * dismisses. The negative button and the back key only dismiss. The caller's dismiss listener is
 * stored before inflation, so it is set even if the constructor returns early.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.util.ActivityLauncher;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class NotEnoughScoreDialog extends SafeBrowsingDialog {
    private Context context;
    private View dialogView = null;

    public NotEnoughScoreDialog(Context context, String cityName, int pointsNeeded, DialogInterface.OnDismissListener onDismiss) {
        super(context);
        this.context = context;
        this.dismissListener = onDismiss;

        dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_vpn_not_enough_score, null);
        if (dialogView == null) {
            dismiss();
            return;
        }

        TextView positiveButton = (TextView) dialogView.findViewById(R.id.positive_btn);
        TextView negativeButton = (TextView) dialogView.findViewById(R.id.negative_btn);
        TextView messageView = (TextView) dialogView.findViewById(R.id.message);

        // The city name and points fill the string's two arguments; points are passed as text, so
        // 50 becomes "50".
        String msg = this.context.getString(R.string.vpn_floating_window_Insufficient_points_subtitle, cityName, String.valueOf(pointsNeeded));
        messageView.setText(msg);

        AnyRoundCornerView cornerView = (AnyRoundCornerView) dialogView.findViewById(R.id.banner_main);
        cornerView.setTopRadius(DensityUtils.dpToPx(this.context, 8.0F));

        setBackground();
        addContentViewNoMargin(dialogView);
        hideTitle();
        hideGoBackButton();
        hideContinueButton();

        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View paramView) {
                // Sent on every positive click, before the main screen is opened.
                ButtonClickEvent event = new ButtonClickEvent((byte) 7, (byte) 7);
                event.send();

                if (dialogView != null) {
                    Intent intent = new Intent(context, MainActivityPagerSlidingTab.class);
                    intent.putExtra("entry_from", 10);
                    // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP removes
                    // activities above an existing main screen in its task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityLauncher.startActivity(context, intent);

                    dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                if (dialogView != null) {
                    dismiss();
                }
            }
        });

        // Returns true for every key, so only back has an effect and all other keys are swallowed.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return true;
            }
        });

    }
}
