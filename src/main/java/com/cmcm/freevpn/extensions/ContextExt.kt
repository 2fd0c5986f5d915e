/*
 * Context and Activity helpers. showDialog actually shows a toast through ToastCompat.
 * startActivityForResultSafely returns false when launching throws, for example when no activity
 * matches the intent.
 */
package com.cmcm.freevpn.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cmcm.freevpn.toast.ToastCompat
import com.cmcm.freevpn.util.ActivityLauncher

fun Context.showDialog(resId: Int, duration: Int) {
    ToastCompat.makeText(this, resId, duration).show()
}

fun Context.startIntent(intent: Intent) {
    ActivityLauncher.start(this, intent)
}

fun Activity.startActivityForResultSafely(intent: Intent, requestCode: Int): Boolean {
    return try {
        startActivityForResult(intent, requestCode)
        true
    } catch (e: Exception) {
        false
    }
}
