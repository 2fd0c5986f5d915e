/*
 * Shows a fixed dialog with a banner icon, title, description and one button. The button sends
 * ActionReport (4, 2) and ButtonClickEvent (5, 7) before dismissing, while back only dismisses and
 * sends nothing. The key listener returns true for every key, so no key reaches the default dialog
 * handling. Priority 100 is given both by getPriority and by the priority field.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.freevpn.analytics.ActionReport;
import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.ui.popup.DialogIds;

import free.vpn.usa.unlock.proxy.leopard.R;

public final class CheckedTitleDialog extends BaseDialog {
    @Override
    public final int getPriority() {
        return 100;
    }

    @Override
    public final String getDialogTag() {
        return DialogIds.DEFAULT;
    }

    public CheckedTitleDialog(Context context) {
        super(context);
        BaseDialog dialog = setBannerIcon(R.string.iconfont_icon_not_available2).setTitle(R.string
                .vpn_dialog_checked_title).setDescription(R.string.vpn_dialog_checked_subtitle);
        dialog.priority = 100;
        dialog.setBackground().setGoBackButtonById(R.string.vpn_dialog_checked_button, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                new ActionReport((byte) 4, (byte) 2).send();
                new ButtonClickEvent((byte) 5, (byte) 7).send();
                CheckedTitleDialog.this.dismiss();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    CheckedTitleDialog.this.dismiss();
                }
                return true;
            }
        }).hideContinueButton();
    }
}
