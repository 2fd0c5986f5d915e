package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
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

    private final Path clipPath = new Path();
    private float centerX;
    private float centerY;
    /**
     * The radius of the circle that shows the layout during a reveal; negative when none runs.
     */
    private float clipRadius = -1f;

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
        centerX = cx;
        centerY = cy;
        float radius = farthestCorner(cx, cy);
        ValueAnimator animator = ValueAnimator.ofFloat(show ? 0f : radius, show ? radius : 0f);
        animator.setDuration(REVEAL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                clipRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                isRevealing = false;
                clipRadius = -1f;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isRevealing = false;
                clipRadius = -1f;
                if (!show && !cancelled) {
                    setVisibility(GONE);
                }
                invalidate();
            }
        });
        revealAnimator = animator;
        setVisibility(VISIBLE);
        isRevealing = true;
        revealAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipRadius < 0) {
            super.draw(canvas);
            return;
        }
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }

    private float farthestCorner(int cx, int cy) {
        float dx = Math.max(cx, getWidth() - cx);
        float dy = Math.max(cy, getHeight() - cy);
        return (float) Math.hypot(dx, dy);
    }
}
