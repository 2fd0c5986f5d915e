/*
 * When the system time is changed, reschedules the daily reward through DailyRewardScheduler with
 * the argument 258, on the shared worker thread; other actions are ignored.
 */
package com.cmcm.freevpn.receiver;

import android.content.Context;
import android.content.Intent;

import com.cmcm.freevpn.DailyRewardScheduler;

public class TimeChangedReceiver extends CmsBaseReceiver {

    public TimeChangedReceiver() {
    }

    @Override
    public final void handleAction(Context context, Intent intent) {
        final String action = intent.getAction();

        if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            DailyRewardScheduler.Holder.INSTANCE.schedule(258);
        }
    }

}
