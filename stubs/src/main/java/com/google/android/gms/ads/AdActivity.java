/*
 * Stand-in for Google Play services ads' AdActivity, which no registry serves here: the activity full-screen ads
 * are shown in. The placeholder ads open nothing, so it is a plain Activity that subclasses extend.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
