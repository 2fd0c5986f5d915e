/*
 * Sets its whole look in the three-argument constructor, which the other two constructors reach by
 * chaining. It gets 12dp padding on every side, centred white text from a string resource, and a
 * click listener. The listener starts the app-list screen from a class name held as a string, not
 * from a class reference, and it picks the task flag based on the kind of context the view was
 * built with.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * A hint that invites the user to turn on auto-connect; a tap opens the auto-connect app list.
 */
public class AutoConnectGuideView extends TextView {
    /**
     * Must be the fully qualified name of an activity in this app, because setClassName(Context,
     * String) pairs it with the given context's own package name.
     */
    private static final String AUTO_CONNECT_ACTIVITY = "com.cmcm.freevpn.ui.AutoConnAppListActivity";

    public AutoConnectGuideView(Context context) {
        this(context, null);
    }

    public AutoConnectGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoConnectGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12dp turned into pixels for this screen's density, e.g. 24 px at density 2.0 (12 × 2).
        // The cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(R.string.views_auto_connect_guide);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClassName(getContext(), AUTO_CONNECT_ACTIVITY);
                // Starting an activity from a context that is not an Activity, such as the
                // application context, needs FLAG_ACTIVITY_NEW_TASK. An Activity context leaves
                // the new screen in the current task.
                if (!(getContext() instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getContext().startActivity(intent);
            }
        });
    }
}
