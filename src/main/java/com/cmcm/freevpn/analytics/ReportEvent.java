package com.cmcm.freevpn.analytics;

import android.os.Bundle;

/**
 * An event for Firebase and Facebook's event logger: its name and its parameters.
 */
public class ReportEvent {
    public final String eventName;
    public final Bundle bundle;

    public ReportEvent(String eventName, Bundle bundle) {
        this.eventName = eventName;
        this.bundle = bundle;
    }

    public final String getEventName() {
        return eventName;
    }

    public final Bundle getParams() {
        return bundle;
    }
}
