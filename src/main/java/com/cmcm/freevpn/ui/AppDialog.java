package com.cmcm.freevpn.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The window behind DialogWrapper: a Dialog holding one view. position, once hasPosition is set,
 * is the colour (ARGB) that fills the whole window behind the view, for example 0x50000000 for a
 * light shade. positionMode 0, the mode the callers pass, takes the setGravity offsets from the
 * gravity's edges.
 */
public class AppDialog extends Dialog {
    public int position;
    public int positionMode;
    public boolean hasPosition;

    public AppDialog(Context context, int style, View view) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    public final void setGravity(int gravity, int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * A WindowManager.LayoutParams type, such as 2003 (system alert) or 2005 (toast) for a dialog
     * shown outside an activity.
     */
    public final void setWindowType(int type) {
        getWindow().setType(type);
    }

    @Override
    public void show() {
        if (hasPosition) {
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(position));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        super.show();
    }
}
