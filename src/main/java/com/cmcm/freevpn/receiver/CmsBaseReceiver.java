/*
 * Base for the app's broadcast receivers. onReceive runs onPreHandle synchronously on the
 * receiving thread, then queues handleAction on the shared AsyncWorkerThread, so subclass work
 * runs in arrival order on one background thread. Both hooks do nothing by default.
 */
package com.cmcm.freevpn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CmsBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Work that must finish before onReceive returns belongs in onPreHandle. handleAction may
        // still be running after the broadcast is considered done.
        onPreHandle(context, intent);
        AsyncWorkerThread.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                handleAction(context, intent);
            }
        });
    }

    public void onPreHandle(Context context, Intent intent) {

    }

    public void handleAction(Context context, Intent intent) {

    }
}
