/*
 * Asks the user what to do after the VPN connection dropped, using its own two-button layout and
 * hiding the parent's buttons. Each button sends a session report, dismisses the dialog, and posts
 * an event on the default EventBus. The positive button posts a ConnDropContinueEvent and the
 * negative button a plain EventMarker. The back key sends the same report as the negative button
 * and dismisses, but posts no event.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.analytics.SessionReporter;
import com.cmcm.freevpn.events.ConnDropContinueEvent;
import com.cmcm.freevpn.events.EventMarker;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class ConnectionDropDialog extends SafeBrowsingDialog {
    private Context context;
    private View dialogView = null;

    private TextView positiveButton;
    private TextView negativeButton;

    public ConnectionDropDialog(Context context) {
        super(context);
        this.context = context;
        // init ui
        dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_vpn_conn_drop, null);

        if (dialogView == null) {
            dismiss();
        }

        positiveButton = (TextView) dialogView.findViewById(R.id.positive_btn);
        negativeButton = (TextView) dialogView.findViewById(R.id.negative_btn);

        AnyRoundCornerView cornerView = (AnyRoundCornerView) dialogView.findViewById(R.id.banner_main);
        cornerView.setTopRadius(DensityUtils.dpToPx(this.context, 8.0F));

        setBackground();
        addContentViewNoMargin(dialogView);
        hideTitle();
        hideGoBackButton();
        hideContinueButton();

        // init the action.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (dialogView != null) {
                    // Codes 3 and 4 mark the positive choice; the negative button and the back key
                    // both send 3 and 5.
                    SessionReporter e = new SessionReporter((byte) 3, (byte) 4);
                    e.send();

                    // Dismissed before posting, so subscribers handle the event with the dialog
                    // already closing.
                    dismiss();
                    ConnDropContinueEvent event = new ConnDropContinueEvent();
                    de.greenrobot.event.EventBus.getDefault().post(event);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (dialogView != null) {
                    SessionReporter e = new SessionReporter((byte) 3, (byte) 5);
                    e.send();
                    dismiss();
                    EventMarker event = new EventMarker();
                    de.greenrobot.event.EventBus.getDefault().post(event);
                }
            }
        });

        // Checks only the key code, not the action, and returns true for every key, so no key
        // event reaches default dialog handling.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SessionReporter e = new SessionReporter((byte) 3, (byte) 5);
                    e.send();
                    dismiss();
                }
                return true;
            }
        });
    }

    @Override
    public final int getPriority() {
        return 400;
    }
}
