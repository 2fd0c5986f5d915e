/*
 * Tells the user they lack enough points for pointsName and offers to open the main screen to earn
 * more. The constructor inflates the layout, fills the description with the name and point count,
 * hides the base dialog buttons and wires the positive, negative and close buttons. The impression
 * (action 1, event 1) is reported during construction, not in show. scoreType feeds both report
 * helpers.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.analytics.ActionReport;
import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.util.ActivityLauncher;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class EarnScoreDialog extends SafeBrowsingDialog {
    private final String TAG = "EarnScoreDialog";
    private Context context;
    private int points;
    private String pointsName;
    private View contentView = null;
    private TextView descriptionText;
    private TextView positiveButton;
    private TextView negativeButton;
    private View closeButton;
    private byte scoreType;

    public EarnScoreDialog(Context context, String pointsName, int points, byte scoreType) {
        super(context);
        this.context = context;
        this.pointsName = pointsName;
        this.points = points;
        this.scoreType = scoreType;
        this.contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_earn_score, null);
        if (this.contentView == null) {
            dismiss();
        }
        this.descriptionText = (TextView) this.contentView.findViewById(R.id.earn_score_des);
        this.positiveButton = (TextView) this.contentView.findViewById(R.id.positive_btn);
        this.negativeButton = (TextView) this.contentView.findViewById(R.id.negative_btn);
        this.closeButton = this.contentView.findViewById(R.id.dialog_earn_close);
        addContentViewNoMargin(this.contentView);
        // The string takes pointsName and points as its two format arguments.
        this.descriptionText.setText(FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_floating_window_Insufficient_points_subtitle, this.pointsName, Integer.valueOf(this
                .points)));
        hideGoBackButton();
        hideContinueButton();
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Reports click 2 and event 7, then opens MainActivityPagerSlidingTab with the int
                // entry_from 104 through the dialog's context, then dismisses.
                if (EarnScoreDialog.this.contentView != null) {
                    EarnScoreDialog.this.reportButtonClick((byte) 2);
                    EarnScoreDialog.this.reportDialogEvent((byte) 7);
                    Intent intent = new Intent(EarnScoreDialog.this.context, MainActivityPagerSlidingTab.class);
                    intent.putExtra("entry_from", 104);
                    ActivityLauncher.launch(EarnScoreDialog.this.context, intent);
                    EarnScoreDialog.this.dismiss();
                }
            }
        });
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (EarnScoreDialog.this.contentView != null) {
                    EarnScoreDialog.this.dismiss();
                }
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (EarnScoreDialog.this.contentView != null) {
                    EarnScoreDialog.this.dismiss();
                }
            }
        });
        // Reported here, so building the dialog without showing it still counts an impression.
        reportButtonClick((byte) 1);
        reportDialogEvent((byte) 1);
    }

    private void reportButtonClick(byte action) {
        new ActionReport(this.scoreType, action).send();
    }

    private void reportDialogEvent(byte button) {
        // scoreType 10 maps to event category 3 and any other value to 4; scoreType 10 with button
        // 7 sends ButtonClickEvent (3, 7), while ActionReport gets scoreType unchanged.
        new ButtonClickEvent(this.scoreType == 10 ? (byte) 3 : 4, button).send();
    }
}
