package com.cmcm.freevpn.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled list of choices with one selected. Tapping a choice hands its index to the listener
 * and closes the dialog; leaving with back selects nothing.
 */
public final class SingleChoiceDialog {
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final AlertDialog dialog;

    /**
     * checkedIndex is the choice shown as selected when the dialog opens; -1 selects none.
     */
    public SingleChoiceDialog(Context context, String title, String[] items,
                              final OnItemSelectedListener listener, int checkedIndex) {
        this.dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemSelected(which);
                        dialog.dismiss();
                    }
                })
                .create();
    }

    public final void show() {
        dialog.show();
    }
}
