/*
 * Handles the result broadcast of a share chooser. It first posts an event_close_myself message on
 * the EventBus, then scans every extra of the intent. For each ComponentName found, it reports the
 * chosen app's package name through ActionReport and ButtonClickEvent on the worker thread.
 */
package com.cmcm.freevpn.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.analytics.ActionReport;
import com.cmcm.freevpn.analytics.ButtonClickEvent;
import com.cmcm.freevpn.events.EventMessage;
import com.cmcm.freevpn.util.AppLogger;

import java.util.Set;

import de.greenrobot.event.EventBus;

public class AppChooserReceiver extends CmsBaseReceiver {

    @Override
    public final void handleAction(final Context context, Intent intent) {
        EventBus.getDefault().post(new EventMessage("event_close_myself"));
        Set<String> set = intent.getExtras().keySet();

        Object extra = null;
        for (String key : set) {

            extra = intent.getExtras().get(key);

            // Extras are matched by type, not by key, so every ComponentName value is reported and
            // several would each produce two reports.
            if (extra instanceof ComponentName) {
                final ComponentName cn = (ComponentName) intent.getExtras().get(key);
                if (cn != null) {
                    new StringBuilder("Invite friend using packagename = ").append(cn.getPackageName());
                    AppLogger.init();
                    // 正常的分享
                    ActionReport.report(cn.getPackageName());
                    ButtonClickEvent.report(cn.getPackageName());
                }
            }
        }
    }
}
