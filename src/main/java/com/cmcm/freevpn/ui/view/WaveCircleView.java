/*
 * startWave runs an endless two-second animator whose value, phase, drives onDraw. The animator
 * field also serves as the on/off flag, since onDraw paints nothing while it is null. Each frame
 * draws two filled circles, one at phase and one half a cycle later, each growing linearly and
 * fading from alpha 96 to 0.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that grow from the start radius out to the view's edge and fade as they go, like a
 * heartbeat around the connect button. Two rings run half a cycle apart while the wave is on.
 */
public class WaveCircleView extends View {
    /**
     * One circle's trip from the start radius to the edge, in ms; with the half-cycle offset a new
     * circle appears every second.
     */
    private static final long CYCLE_DURATION = 2000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startBubbleRadius;
    private ValueAnimator animator;
    /**
     * Share of the current cycle done, 0 to 1.
     */
    private float phase;

    public WaveCircleView(Context context) {
        this(context, null);
    }

    public WaveCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /**
     * radius in px; 0 (the default) starts the rings at half the view's radius.
     */
    public void setStartBubbleRadius(float radius) {
        this.startBubbleRadius = radius;
        invalidate();
    }

    public void startWave() {
        // A second call while running keeps the current animator instead of stacking another one.
        if (animator != null && animator.isStarted()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws once with animator null, so the circles left from the last frame are cleared.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Otherwise the infinite animator would keep running and invalidating a view that is no
        // longer shown.
        stopWave();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // For a 200 x 300 px view: cx 100, cy 150, maxRadius 100 and, by default, minRadius 50; a
        // start radius above maxRadius is cut to it.
        float minRadius = startBubbleRadius > 0 ? Math.min(startBubbleRadius, maxRadius) : maxRadius / 2f;
        drawRing(canvas, cx, cy, minRadius, maxRadius, phase);
        // Wrapping the offset phase keeps it within 0 to 1, e.g. phase 0.75 gives 0.25 for the
        // second circle.
        drawRing(canvas, cx, cy, minRadius, maxRadius, (phase + 0.5f) % 1f);
    }

    private void drawRing(Canvas canvas, float cx, float cy, float minRadius, float maxRadius, float t) {
        // setAlpha replaces the white's alpha on each call. At t 0.25 the alpha is 72, and with
        // radii 50 to 100 the radius is 62.5.
        paint.setAlpha((int) (96 * (1f - t)));
        canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * t, paint);
    }
}
