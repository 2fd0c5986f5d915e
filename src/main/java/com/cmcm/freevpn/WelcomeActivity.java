package com.cmcm.freevpn;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;

import com.cmcm.freevpn.feature.FeatureTracker;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.BaseAppCompatActivity;
import com.cmcm.freevpn.ui.dialog.IntroductionDialog;

/**
 * The first-run intro the main screen opens while "vpn_intro_visited" is false: a see-through
 * screen that shows the intro dialog (the intro pages, the start button and the agreement to the
 * terms and the privacy policy) as IntroductionRunnable shows it, and closes with the dialog.
 */
public class WelcomeActivity extends BaseAppCompatActivity implements DialogInterface.OnDismissListener {
    private IntroductionDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefManager.getInstance().getBoolean("vpn_intro_visited", false)) {
            finish();
            return;
        }
        dialog = new IntroductionDialog(this);
        dialog.setOnDismissListener(this);
        dialog.showWithType(Gravity.CENTER);
        // Set right after showing, as IntroductionRunnable does, so the main screen does not open
        // the intro again however it is closed.
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        FeatureTracker.track();
        FeatureTracker.track(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!isFinishing()) {
            finish();
        }
    }
}
