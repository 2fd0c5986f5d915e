package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cmcm.freevpn.ui.dialog.DialogManager;
import com.cmcm.freevpn.util.ActivityLauncher;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * See-through screen that the connection service opens when the OpenVPN process failed during a
 * connected session: it shows the connection-drop prompt through DialogManager (which skips it
 * when the prompt is disabled and records when it was shown) and closes with the dialog. The
 * service passes how many errors the session had and how long it had been connected.
 */
public class VPNDropActivity extends Activity implements DialogInterface.OnDismissListener {
    private DialogManager dialogManager;

    public static void launch(Context context, short dropCount, short dropSeconds) {
        if (context != null) {
            Intent intent = new Intent(context, VPNDropActivity.class);
            intent.putExtra("drop_count", dropCount);
            intent.putExtra("drop_seconds", dropSeconds);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(context, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        dialogManager = new DialogManager();
        dialogManager.showWelcomeDialog(this);
        if (dialogManager.currentDialog == null) {
            finish();
            return;
        }
        dialogManager.currentDialog.dismissListener = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogManager != null) {
            dialogManager.dismissCurrent();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.alpha_out);
    }
}
