/*
 * Shows a failure message passed in by the caller, with a single OK button that, like the back
 * key, only dismisses. The caller's dismiss listener is stored before the layout is inflated, so
 * it is already set if inflation returns null and the constructor stops early.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.ui.view.AnyRoundCornerView;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class ConnectionFailDialog extends SafeBrowsingDialog implements View.OnClickListener {
    public ConnectionFailDialog(Context context, String whyFailedStr, DialogInterface.OnDismissListener onDismiss) {
        super(context);
        this.dismissListener = onDismiss;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_vpn_conn_fail, null);
        if (dialogView == null) {
            dismiss();
            return;
        }

        AnyRoundCornerView cornerView = (AnyRoundCornerView) dialogView.findViewById(R.id.banner_main);
        cornerView.setTopRadius(DensityUtils.dpToPx(context, 8.0F));

        TextView messageView = (TextView) dialogView.findViewById(R.id.textview1);
        messageView.setText(whyFailedStr);

        setBackground();
        addContentViewNoMargin(dialogView);
        hideTitle();
        // This dialog is the button's click listener; its onClick only dismisses.
        setGoBackButton(context.getString(R.string.vpn_button_ok), this);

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

        hideContinueButton();
    }

    @Override
    public final void onClick(View v) {
        dismiss();
    }
}
