package com.talmetec.events;

import android.os.Build;
import android.os.Bundle;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.ReportEvent;
import com.cmcm.freevpn.util.DeviceInfo2;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ijinshan.telephony.CarrierInfo;

public final class EventReporter
{
    public static Bundle deviceInfo;

    /**
     * Synchronized so concurrent callers do not initialize the Facebook SDK twice. Returns false
     * below API 15, otherwise true even if initialization threw.
     */
    public static synchronized boolean initSdk()
    {
        boolean ready;
        if (Build.VERSION.SDK_INT < 15)
        {
            ready = false;
        }
        else
        {
            if (!FacebookSdk.isInitialized())
            {
                try
                {
                    FacebookSdk.sdkInitialize(FreeVPNApplication.getInstance());
                }
                catch (Throwable throwable)
                {
                }
            }
            ready = true;
        }
        return ready;
    }

    public static void addDeviceInfo(Bundle bundle)
    {
        if (bundle != null)
        {
            String uuid = DeviceInfo2.getUuid(FreeVPNApplication.getInstance());
            bundle.putString("UUID", uuid);
            // Last character of the UUID; a null or empty UUID throws here, and the event is
            // dropped by logEvent's catch.
            bundle.putString("LastUUID", uuid.substring(uuid.length() - 1));
            bundle.putInt("versionCode", 10551010);
            bundle.putString("Brand", Build.BRAND);
            bundle.putString("Model", Build.MODEL);
            String mcc = CarrierInfo.getMcc(FreeVPNApplication.getInstance());
            // A missing MCC is sent as an empty string rather than omitted.
            bundle.putString("MCC", mcc == null ? "" : mcc);
        }
    }

    public static void logEvent(ReportEvent event)
    {
        try
        {
            if (initSdk())
            {
                AppEventsLogger logger = AppEventsLogger.newLogger(FreeVPNApplication.getInstance());
                Bundle bundle = event.getParams();
                // Device fields go into the event's own bundle; a null bundle is sent without
                // them.
                addDeviceInfo(bundle);
                logger.logEvent(event.getEventName(), bundle);
                AppEventsLogger.onContextStop();
            }
        }
        catch (Throwable throwable)
        {
            // Reporting failures are ignored.
        }
    }
}
