package com.cmcm.freevpn

import com.cmcm.freevpn.cloud.error.CloudError
import com.cmcm.freevpn.cloud.error.RetrofitException
import com.cmcm.freevpn.pref.PrefManager
import com.cmcm.freevpn.ui.view.ErrorPrompt
import io.reactivex.functions.Consumer

/**
 * RxJava Consumer that handles HTTP error responses for the install referrer request.
 * Inspects the error body for known detail codes and reacts accordingly:
 *   - code 3   → show an error prompt on the tab
 *   - codes 120, 121, 122 → clear the pending referrer utm_content
 */
internal class ReferrerErrorConsumer(private val tab: MainActivityPagerSlidingTab) : Consumer<Any?> {

    @Throws(Exception::class)
    override fun accept(throwable: Any?) {
        val error = throwable as Throwable?
        if (error !is RetrofitException) return
        if (error.kind != RetrofitException.Kind.HTTP) return
        val cloudError = error.getErrorBodyAs(CloudError::class.java) ?: return
        // Only the first matching code acts. Codes 120, 121 and 122 all clear the stored
        // utm_content, and unlisted codes do nothing.
        when {
            // Code 3 shows the system time prompt instead of touching preferences.
            cloudError.getDetailError().getCode() == 3 ->
                tab.showErrorPrompt(ErrorPrompt.SystemTimePrompt())
            cloudError.getDetailError().getCode() == 120 || cloudError.getDetailError().getCode() == 122 ->
                PrefManager.instance().putString("INSTALL_REFERRER_UTM_CONTENT", "")
            cloudError.getDetailError().getCode() == 121 ->
                PrefManager.instance().putString("INSTALL_REFERRER_UTM_CONTENT", "")
        }
    }
}
