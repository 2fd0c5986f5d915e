/*
 * Shows a daily check-in prompt from a custom layout with a get-points button, an auto-prompt
 * switch and a consecutive-days line. The button logs, runs DailySignInHelper.checkDailySignIn(1),
 * dismisses and sends further events. The switch writes the "daily_sign_in_prompt_on_launch"
 * preference, which also sets the switch's starting state and decides whether the button sends
 * ActionTracker 21. Every key is consumed, and show() reports action 1 each time it runs.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.analytics.ActionTracker;
import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.analytics.CheckInEvent;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.feature.StatsReporter;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.ui.ToggleSwitchButton;
import com.cmcm.freevpn.ui.popup.DialogIds;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.util.DailySignInHelper;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class DailyCheckInDialog extends SafeBrowsingDialog {
    private CheckInListener listener;
    private Context context;

    public static abstract class CheckInListener {

    }

    @Override
    public final int getPriority() {
        return 100;
    }

    @Override
    public final String getDialogTag() {
        return DialogIds.DEFAULT;
    }

    public DailyCheckInDialog(Context context, CheckInListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_daily_checkin, null);
        // When inflation gives null, the dialog dismisses and returns before any view setup.
        if (view == null) {
            dismiss();
            return;
        }
        ((AnyRoundCornerView) view.findViewById(R.id.banner_main)).setTopRadius(DensityUtils.dpToPx(this.context, 8.0f));
        setBackground();
        addContentViewNoMargin(view);
        hideTitle();
        String buttonText = this.context.getResources().getString(R.string.vpn_button_get_points);
        setGoBackButton(buttonText, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                new ButtonClickEvent((byte) 2, (byte) 7).send();
                reportAction((byte) 2);
                new DailySignInHelper(DailyCheckInDialog.this.context).checkDailySignIn(1);
                dismiss();
                // The preference defaults to true, so ActionTracker 21 is sent only when the user
                // has turned the launch prompt off.
                if (!PrefManager.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true)) {
                    new ActionTracker((byte) 21).send();
                }
                StatsReporter.getInstance();
                // The report of code 1002 goes through the static method; the getInstance call
                // above only makes sure the singleton exists.
                StatsReporter.report(1002);
            }
        });
        hideContinueButton();
        ToggleSwitchButton toggleSwitchButton = (ToggleSwitchButton) view.findViewById(R.id.auto_check_in_switch);
        toggleSwitchButton.setChecked(PrefManager.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true));
        toggleSwitchButton.setOnCheckedChangeListener(new ToggleSwitchButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(View v, boolean isChecked) {
                // Switching on reports 6 and switching off reports 5, before the new value is
                // saved.
                reportAction(isChecked ? (byte) 6 : (byte) 5);
                PrefManager.getInstance().putBoolean("daily_sign_in_prompt_on_launch", isChecked);
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for every key, so back does not close the dialog through key
                // handling; the button is the way out.
                return true;
            }
        });
        UserInfo userInfo = PrefManager.getInstance().getUserInfo();
        // With no stored user info the day-count text keeps its layout value.
        if (userInfo != null) {
            int signinDays = userInfo.getSigninDays();
            // The plural form is picked by signinDays and the count is formatted into it; 1 uses
            // the singular form and 5 the plural.
            String string = this.context.getResources().getQuantityString(R.plurals.vpn_check_in_day_count, signinDays, new Object[]{Integer.valueOf(signinDays)});
            ((TextView) view.findViewById(R.id.consecutive_check_in_text_view)).setText(string);
        }
    }

    @Override
    public final void show() {
        super.show();
        // Reports the impression after super.show(), once per show call.
        reportAction((byte) 1);
    }

    private static void reportAction(byte dialogAction) {
        new CheckInEvent(dialogAction).send();
    }
}
