package com.cmcm.freevpn.advertise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.util.PackageUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class InterAdActivity extends Activity {
    private String TAG = "InterAdActivity";
    private final int SHOW_DELAY_MS = 1000;
    private final int MSG_SHOW_AD = 0;
    private final int MSG_UNUSED = 1;
    private final int MSG_FINISH = 2;
    private Handler mHandler;
    private boolean adShown = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate, " + this);
        setContentView(R.layout.inter_tmp_ad_layout);

        bindIntent(getIntent());
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_AD:
                        if (!adShown) {
                            adShown = true;
                            ConnectedInterstitialHelper connectedHelper = ConnectedInterstitialHelper.getInstance();
                            connectedHelper.showAd();

                        }
                        break;
                    case MSG_FINISH:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        bindIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!adShown) {
            Log.d(TAG, "show ad onResume, " + this);
            Message msg = new Message();
            msg.what = MSG_SHOW_AD;
            mHandler.sendMessageDelayed(msg, SHOW_DELAY_MS);
        } else {
            Log.d(TAG, "finish onResume, " + this);
            Message msg = new Message();
            msg.what = MSG_FINISH;
            mHandler.sendMessageDelayed(msg, SHOW_DELAY_MS);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy, " + this);
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void bindIntent(Intent intent) {
        if (intent == null) {
            return;
        }


        adShown = false;
        ConnectedInterstitialHelper connectedHelper = ConnectedInterstitialHelper.getInstance();

        String packageName = intent.getStringExtra(connectedHelper.KEY_PACKAGE_NAME);
        ImageView iconView = findViewById(R.id.start_ad_icon);
        TextView nameView = findViewById(R.id.start_ad_name);

        Drawable icon = PackageUtils.getAppIcon(packageName);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        nameView.setText(PackageUtils.getAppLabel(packageName));
    }
}
