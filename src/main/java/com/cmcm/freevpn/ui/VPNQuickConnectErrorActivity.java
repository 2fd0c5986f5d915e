/*
 * A transparent activity that exists only to show one connection error dialog, started from any
 * context through the two static launch methods. The intent's dialog type picks either a dialog
 * that shows a title or a dialog that shows a server name and a required score; any other or
 * incomplete intent finishes the activity at once. A static field keeps at most one of these
 * activities alive, and dismissing or pausing the dialog ends the activity with a fade-out.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.ui.dialog.ConnectionFailDialog;
import com.cmcm.freevpn.ui.dialog.NotEnoughScoreDialog;
import com.cmcm.freevpn.util.ActivityLauncher;

import free.vpn.usa.unlock.proxy.leopard.R;

public class VPNQuickConnectErrorActivity extends Activity implements DialogInterface.OnDismissListener {
    private static final String TAG = VPNQuickConnectErrorActivity.class.getSimpleName(); 
    
    private static VPNQuickConnectErrorActivity instance = null;
    
    private ConnectionFailDialog titleErrorDialog = null;
    private NotEnoughScoreDialog    serverErrorDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newer error replaces the one already on screen by finishing the old activity.
        if(instance != null){
            instance.finish();
        }
        instance = this;
        setContentView(new FrameLayout(this));
        
        Intent intent = getIntent();
        if(intent != null){
            int dialogType = intent.getIntExtra("dialog_type", 0);
            // Type 2 shows the title dialog; the activity passes itself as the last argument, and
            // it receives onDismiss through that interface.
            if(dialogType == 2){ //show title name
                String vpnTitleName = intent.getStringExtra("dialog_title");
                titleErrorDialog = new ConnectionFailDialog(this, vpnTitleName, this);
                titleErrorDialog.show();
                return;
            }else if(dialogType == 1){
                String serverName = intent.getStringExtra("server_name");
                int scoreReqired = intent.getIntExtra("score", 0);
                // The same non-empty name and non-zero score check as in launchForServer; only a
                // dialog that is actually shown reports the click event.
                if(!TextUtils.isEmpty(serverName) && scoreReqired != 0){
                    new ButtonClickEvent((byte) 7, (byte) 1).report();
                    serverErrorDialog = new NotEnoughScoreDialog(this, serverName, scoreReqired, this);
                    serverErrorDialog.show();
                    return;
                }
            }
        }
        
        // An unknown type, a missing intent or an incomplete server extra leaves nothing to show,
        // so the activity closes.
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A replaced instance is destroyed after its successor has already set the field, so the
        // field is cleared only if it still points to this instance.
        if(instance == this){
            instance = null;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen dismisses any open dialog and drops its reference.
        if (titleErrorDialog != null) {
        	titleErrorDialog.dismiss();
        	titleErrorDialog = null;
        }
        if (serverErrorDialog != null) {
        	serverErrorDialog.dismiss();
            serverErrorDialog = null;
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        titleErrorDialog = null;
        serverErrorDialog = null;
        // The check avoids calling finish a second time when the activity is already finishing.
        if(!isFinishing()){
            finish();
        }
    }
    
    @Override
    public void finish() {
        super.finish();
        // No enter animation for the next screen, with a fade-out for this one.
        overridePendingTransition(0, R.anim.alpha_out);
    }    
    
    public static void launchWithTitle(Context context, String vpnTitleName) {
        if (context != null) {
            Intent intent = new Intent(context, VPNQuickConnectErrorActivity.class);
            intent.putExtra("dialog_type", 2);
            intent.putExtra("dialog_title", vpnTitleName);
            // NEW_TASK lets a non-activity context start it, and CLEAR_TASK clears whatever task
            // it lands in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityLauncher.startActivity(context, intent);
        }
    }
    
    public static void launchForServer(Context context, String serverName, int scoreRequired) {
        if (context != null) {
            // Invalid arguments start nothing, instead of opening an activity that would finish
            // immediately.
            if (!TextUtils.isEmpty(serverName) && scoreRequired != 0) {
                Intent intent = new Intent(context, VPNQuickConnectErrorActivity.class);
                intent.putExtra("dialog_type", 1);
                intent.putExtra("server_name", serverName);
                intent.putExtra("score", scoreRequired);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ActivityLauncher.startActivity(context, intent);
            }
       }
    }
    
}
