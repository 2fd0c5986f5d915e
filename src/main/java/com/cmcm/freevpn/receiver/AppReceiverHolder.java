/*
 * Gives the process one shared pairing of the application context and a TimeChangedReceiver
 * instance. The pairing is obtained through an AdStatsCallback holder whose create builds it.
 */
package com.cmcm.freevpn.receiver;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmsecurity.essential.util.AdStatsCallback;

/**
 * Lazily created holder of the application context and the time-change receiver.
 */

public final class AppReceiverHolder {
    public Context appContext;
    public TimeChangedReceiver timeChangedReceiver;

    private AppReceiverHolder() {
        appContext = FreeVPNApplication.getInstance();
        timeChangedReceiver = new TimeChangedReceiver();
    }

    private static AdStatsCallback<AppReceiverHolder> instanceHolder = new AdStatsCallback<AppReceiverHolder>() {
        @Override
        protected final AppReceiverHolder create() {
            return new AppReceiverHolder();
        }
    };

    /**
     * Callers get the instance returned by the holder's get, which is built by create above.
     */
    public static AppReceiverHolder getInstance() {
        return instanceHolder.get();
    }

}
