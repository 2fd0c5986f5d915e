/*
 * Stand-in for Facebook Audience Network's (4.x API) AdChoicesView, which no registry serves here: the label a
 * native ad shows beside it; here the plain text "AdChoices", opening nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public final class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
        setText("AdChoices");
    }
}
