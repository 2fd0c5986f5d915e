/*
 * Handles a failed invite-reward request from an RxJava stream. It first hides the loading
 * animation through the event bus, then picks an outcome from the server's error body. An HTTP
 * error whose body parses as a CloudError with detail code 120 or 121 ends with a type-1 invite
 * error dialog. Code 122 shows that dialog, marks the install as coming from UTM content, and
 * continues. Code 3 posts a date-invalid event and continues. Every path that reaches the end
 * reports tracker 14 and offers a type-2 error dialog; each branch clears the stored
 * install-referrer UTM content.
 */
package com.cmcm.freevpn.util;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.ActionTracker;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.events.AppEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.dialog.InviteErrorDialog;

public final class GainErrorCallback implements io.reactivex.functions.Consumer {

    final GainDialogHelper helper;

    public GainErrorCallback(GainDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void accept(Object error) {
        Throwable result = (Throwable) error;
        de.greenrobot.event.EventBus.getDefault().post(new AppEvent("event_dismiss_loading_anim"));
        if (result instanceof RetrofitException) {
            RetrofitException exception = (RetrofitException) result;
            if (exception.getKind() == RetrofitException.Kind.HTTP) {
                CloudError cloudResult = exception.getErrorBodyAs(CloudError.class);
                if (cloudResult != null) {
                    // 错误码 3 与 122 处理后继续执行下面的通用错误处理
                    if(cloudResult.getDetailError().getCode() == 3){
                        de.greenrobot.event.EventBus.getDefault().post(new AppEvent("event_show_date_invalid_screen"));
                    }
                    else if (cloudResult.getDetailError().getCode() == 120) {
                        new ActionTracker((byte) 13).report();
                        // A new dialog replaces the stored one only when none exists or the stored
                        // one is no longer showing, so repeated errors do not stack dialogs. The
                        // dialog is built on the application instance rather than on
                        // helper.context.
                        if (helper.errorDialog == null || (helper.errorDialog != null && !helper.errorDialog.isShowing())) {
                            helper.errorDialog = new InviteErrorDialog(FreeVPNApplication.getInstance(), 1);
                            helper.errorDialog.show();
                        }
                        PrefManager.getInstance().putString("INSTALL_REFERRER_UTM_CONTENT", "");
                        // Returning here skips the generic tracker 14 report and the type-2 dialog
                        // below.
                        return;
                    }
                    else if (cloudResult.getDetailError().getCode() == 121) {
                        new ActionTracker((byte) 13).report();
                        if (helper.errorDialog == null || (helper.errorDialog != null && !helper.errorDialog.isShowing())) {
                            helper.errorDialog = new InviteErrorDialog(FreeVPNApplication.getInstance(), 1);
                            helper.errorDialog.show();
                        }
                        PrefManager.getInstance().putString("INSTALL_REFERRER_UTM_CONTENT", "");
                        return;
                    }
                    else if (cloudResult.getDetailError().getCode() == 122) {
                        new ActionTracker((byte) 13).report();
                        if (helper.errorDialog == null || (helper.errorDialog != null && !helper.errorDialog.isShowing())) {
                            helper.errorDialog = new InviteErrorDialog(FreeVPNApplication.getInstance(), 1);
                            helper.errorDialog.show();
                        }
                        // Unlike codes 120 and 121, this branch does not return. The generic block
                        // below then replaces the dialog only if the type-1 dialog is not showing.
                        PrefManager.getInstance().putBoolean("INSTALL_FROM_UTM_CONTENT", true);
                        PrefManager.getInstance().putString("INSTALL_REFERRER_UTM_CONTENT", "");
                    }
                }
            }
        }

        // Reached for non-Retrofit and non-HTTP errors, unparsable error bodies, codes 3 and 122,
        // and any other code.
        new ActionTracker((byte) 14).report();
        if (helper.errorDialog == null || (helper.errorDialog != null && !helper.errorDialog.isShowing())) {
            helper.errorDialog = new InviteErrorDialog(FreeVPNApplication.getInstance(), 2);
            helper.errorDialog.show();
        }
        PrefManager.getInstance().putString("INSTALL_REFERRER_UTM_CONTENT", "");
    }
}
