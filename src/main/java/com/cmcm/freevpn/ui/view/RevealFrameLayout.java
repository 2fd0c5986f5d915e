package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

/**
 * A layout that shows or hides itself with a circle growing from, or shrinking to, a point.
 */
public class RevealFrameLayout extends FrameLayout {
    private static final long REVEAL_DURATION = 400L;

    /**
     * True from the start of a reveal to its end or cancel.
     */
    public boolean isRevealing = false;
    /**
     * The last reveal's animator; null before the first.
     */
    public Animator revealAnimator;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * x and y are screen coordinates of the circle's centre; -1, -1 means this layout's centre.
     * show true makes the layout visible and grows the circle until it covers it; false shrinks
     * the circle to the point and then hides the layout (GONE). Before layout or attachment, the
     * change is made at once.
     */
    public void reveal(int x, int y, final boolean show) {
        if (revealAnimator != null && revealAnimator.isStarted()) {
            revealAnimator.cancel();
        }
        if (!isAttachedToWindow() || getWidth() == 0 || getHeight() == 0) {
            setVisibility(show ? VISIBLE : GONE);
            return;
        }
        int cx;
        int cy;
        if (x == -1 && y == -1) {
            cx = getWidth() / 2;
            cy = getHeight() / 2;
        } else {
            int[] location = new int[2];
            getLocationOnScreen(location);
            cx = x - location[0];
            cy = y - location[1];
        }
        float radius = farthestCorner(cx, cy);
        revealAnimator = ViewAnimationUtils.createCircularReveal(this, cx, cy, show ? 0f : radius, show ? radius : 0f);
        revealAnimator.setDuration(REVEAL_DURATION);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                isRevealing = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isRevealing = false;
                if (!show && !cancelled) {
                    setVisibility(GONE);
                }
            }
        });
        setVisibility(VISIBLE);
        isRevealing = true;
        revealAnimator.start();
    }

    private float farthestCorner(int cx, int cy) {
        float dx = Math.max(cx, getWidth() - cx);
        float dy = Math.max(cy, getHeight() - cy);
        return (float) Math.hypot(dx, dy);
    }
}
