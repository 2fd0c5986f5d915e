package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The area under the connect button that holds guide views, one under another.
 */
public class MainConnectionBottomGuideView extends LinearLayout {
    public MainConnectionBottomGuideView(Context context) {
        this(context, null);
    }

    public MainConnectionBottomGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainConnectionBottomGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
