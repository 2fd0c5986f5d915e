package com.cmcm.freevpn.advertise;

import android.content.Intent;

import com.cmcm.freevpn.ProcessInfo;
import com.cmcm.freevpn.receiver.AsyncWorkerThread;
import com.cmcm.freevpn.util.AppLogger;
import com.google.android.gms.ads.AdActivity;

public class AdmobAdActivity extends AdActivity {
    private boolean launched;

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.init();

        if (launched) {
            AsyncWorkerThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.init();
        if (!ProcessInfo.isVpnServiceProcess() && !launched) {
        }
    }

    @Override
    public void startActivity(Intent intent) {
        AppLogger.init();

        launched = true;

        super.startActivity(intent);
    }
}
