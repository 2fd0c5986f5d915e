/*
 * Builds a dialog whose single confirm button only dismisses it; back dismisses it too. The key
 * listener returns true for every key, so back is handled here instead of by the default cancel,
 * and all other keys are swallowed.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.freevpn.ui.SafeBrowsingDialog;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Sets only the confirm button and key handling. Any other content comes from the
 * SafeBrowsingDialog setters.
 */
public final class SimpleConfirmDialog extends SafeBrowsingDialog {
    private Context context;

    public SimpleConfirmDialog(Context context) {
        super(context);
        this.context = context;
        // The button label reuses the same string resource as the CheckedTitleDialog button.
        String buttonText = this.context.getResources().getString(R.string.vpn_dialog_checked_button);
        setGoBackButton(buttonText, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SimpleConfirmDialog.this.dismiss();
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SimpleConfirmDialog.this.dismiss();
                }
                return true;
            }
        });
    }
}
