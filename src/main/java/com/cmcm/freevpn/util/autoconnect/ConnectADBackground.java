/*
 * A panel that shows progress, status, app name and icon views above an ad container. It reports
 * hide-button clicks, back-key presses and the ad's shown event to one ConnectADHostListener.
 * loadAd starts the request in ConnectADView and hands it handlers that write back into this
 * view's package fields: on display the ad is expanded into view, and on timeout or error only the
 * hide button appears. Fields are bound and the click listener set in onFinishInflate, so loadAd
 * needs inflation to have finished.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvanor.layout.TrashView;

import free.vpn.usa.unlock.proxy.leopard.R;

public class ConnectADBackground extends TrashView
        implements View.OnClickListener, ConnectADHost {

    private final static String logTag = ConnectADBackground.class.getSimpleName();
    /**
     * Set by setVisibility for any non-VISIBLE value and never cleared by this class. The ad
     * handlers, the expansion animation and dispatchKeyEvent all check it and stand down once it
     * is set.
     */
    boolean hidden = false;
    /**
     * Stays -1 until ConnectADDisplayedHandler stamps the wall-clock time at which the ad was made
     * visible. getAdDisplayTime returns the raw value, so -1 means no ad was shown.
     */
    long adShownTime = -1;
    ConnectADHost.ConnectADHostListener callback = null;

    @BindView(R.id.view_progress)
    ProgressView progressView = null;
    @BindView(R.id.view_status_textview)
    TextView statusTextView = null;
    @BindView(R.id.view_app_name)
    TextView appNameTextView = null;
    @BindView(R.id.view_app_icon)
    ImageView appIconImageView = null;
    @BindView(R.id.view_hide_button)
    TextView hideTextView = null;
    @BindView(R.id.view_ad_container)
    ConnectADView adContainer = null;

    public ConnectADBackground(Context context) {
        super(context);
    }

    public ConnectADBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectADBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        hideTextView.setOnClickListener(this);
    }

    /**
     * Loads the ad into the container; its display, timeout or failure runs $3, $4 or $5, and its
     * impression $6.
     */
    public void loadAd() {
        long startTime = System.currentTimeMillis();
        adContainer.loadAd(startTime, new ConnectADShownForwarder(this), new ConnectADDisplayedHandler(this, startTime),
                new ConnectADTimeoutHandler(this, startTime), new ConnectADErrorHandler(this, startTime));
    }

    public void setConnectAdBackgroundCallback(ConnectADHostListener listener) {
        callback = listener;
    }

    public long getAdDisplayTime() {
        return adShownTime;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            hidden = true;
        }
        super.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        if (R.id.view_hide_button == (view.getId())) {
            if (callback != null) {
                callback.onHideButtonClicked();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the view is shown, the back key is consumed here even when no listener is set.
        // Once hidden, keys take the normal dispatch path.
        if (hidden) {
            return super.dispatchKeyEvent(event);
        } else {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                if (callback != null) {
                    callback.onBackKeyPressed();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
