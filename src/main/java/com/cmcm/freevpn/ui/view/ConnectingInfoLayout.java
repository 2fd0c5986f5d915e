package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * The steps of a connection, shown one line at a time: the current step sits in the middle, the
 * others wait hiddenOffset px below, out of sight. Once a connecting state arrives, the next
 * step slides up in place of the current one every STEP_DELAY ms until the last, which stays.
 * reset() goes back to the first step.
 */
public class ConnectingInfoLayout extends FrameLayout {
    private static final int[] STEP_TEXTS = {
            R.string.views_connecting_step_network,
            R.string.views_connecting_step_server,
            R.string.views_connecting_step_connect,
            R.string.views_connecting_step_verify,
            R.string.views_connecting_step_tunnel,
            R.string.views_connecting_step_finish,
    };
    private static final long STEP_DELAY = 1500L;
    private static final long SLIDE_DURATION = 300L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int currentIndex = 0;
    public int hiddenOffset;
    /**
     * Set by the first setState after a reset.
     */
    private boolean started = false;
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            advance();
            if (currentIndex < STEP_TEXTS.length - 1) {
                handler.postDelayed(this, STEP_DELAY);
            }
        }
    };

    public ConnectingInfoLayout(Context context) {
        this(context, null);
    }

    public ConnectingInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectingInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hiddenOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (int textId : STEP_TEXTS) {
            ConnectingStateInfoItemView item = new ConnectingStateInfoItemView(context);
            item.setText(textId);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        reset();
    }

    public ConnectingStateInfoItemView getItemView(int index) {
        return (ConnectingStateInfoItemView) getChildAt(index);
    }

    public void setItemVisible(ConnectingStateInfoItemView item, boolean visible) {
        item.setAlpha(visible ? 1f : 0f);
    }

    /**
     * The first connecting state after a reset, whichever it is, starts the steps moving.
     */
    public void setState(int state) {
        if (!started) {
            started = true;
            if (currentIndex < STEP_TEXTS.length - 1) {
                handler.postDelayed(updateRunnable, STEP_DELAY);
            }
        }
    }

    /**
     * The current step slides up and out and the next slides in from below. At the last step the
     * last stays (and is shown again).
     */
    public void advance() {
        int last = STEP_TEXTS.length - 1;
        ConnectingStateInfoItemView current = getItemView(currentIndex);
        if (currentIndex < last) {
            current.animate().translationY(-hiddenOffset).alpha(0f).setDuration(SLIDE_DURATION).start();
            currentIndex++;
        }
        ConnectingStateInfoItemView next = getItemView(currentIndex);
        next.animate().translationY(0).alpha(1f).setDuration(SLIDE_DURATION).start();
    }

    /**
     * Stops the steps and shows the first one.
     */
    public void reset() {
        handler.removeCallbacks(updateRunnable);
        started = false;
        currentIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ConnectingStateInfoItemView item = getItemView(i);
            item.animate().cancel();
            item.setTranslationY(i == 0 ? 0 : hiddenOffset);
            setItemVisible(item, i == 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(updateRunnable);
        super.onDetachedFromWindow();
    }
}
