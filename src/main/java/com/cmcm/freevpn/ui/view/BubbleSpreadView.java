package com.cmcm.freevpn.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Small bubbles that drift out from the edge of the connect circle and fade, while the view is
 * shown and attached. The statics are the circle sizes in dp: outer radius (…Width) and inner
 * radius (…Height) for normal screens (idle…) and small ones (connected…), each plain and in the
 * expanded mode; bubbleRadius and innerBubbleRadius are the Wi-Fi scan button's on small screens.
 */
public class BubbleSpreadView extends View {
    public static final float idleWidth = 100f;
    public static final float idleHeight = 75f;
    public static final float idleExpandedWidth = 60f;
    public static final float idleExpandedHeight = 45f;
    public static final float connectedWidth = 62f;
    public static final float connectedHeight = 47f;
    public static final float connectedExpandedWidth = 37f;
    public static final float connectedExpandedHeight = 28f;
    public static final float bubbleRadius = 62f;
    public static final float innerBubbleRadius = 47f;

    private static final int BUBBLE_COUNT = 8;
    private static final long CYCLE_DURATION = 2400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startBubbleRadius;
    private ValueAnimator animator;
    private float phase;

    public BubbleSpreadView(Context context) {
        this(context, null);
    }

    public BubbleSpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    /**
     * Widths of 480 px or less count as small screens, as ScreenSizeUtil has it.
     */
    private static boolean isSmallScreen() {
        return Resources.getSystem().getDisplayMetrics().widthPixels <= 480;
    }

    /**
     * The connect circle's outer radius in dp in the expanded mode.
     */
    public static float getExpandModeCircleRadius() {
        return isSmallScreen() ? connectedExpandedWidth : idleExpandedWidth;
    }

    /**
     * The connect circle's outer radius in dp outside the expanded mode.
     */
    public static float getNormalModeCircleRadius() {
        return isSmallScreen() ? connectedWidth : idleWidth;
    }

    /**
     * radius in px where the bubbles start; 0 (the default) means half the view's radius.
     */
    public void setStartBubbleRadius(float radius) {
        this.startBubbleRadius = radius;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        boolean run = isAttachedToWindow() && isShown();
        if (run && animator == null) {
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
        } else if (!run && animator != null) {
            animator.cancel();
            animator = null;
        }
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
        float minRadius = startBubbleRadius > 0 ? Math.min(startBubbleRadius, maxRadius) : maxRadius / 2f;
        float dotRadius = Math.max(2f, maxRadius / 40f);
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            // Each bubble has its own direction and is a fixed share of a cycle behind the last.
            float t = (phase + (float) i / BUBBLE_COUNT) % 1f;
            double angle = 2 * Math.PI * i / BUBBLE_COUNT;
            float distance = minRadius + (maxRadius - dotRadius - minRadius) * t;
            paint.setAlpha((int) (200 * (1f - t)));
            canvas.drawCircle(cx + (float) (Math.cos(angle) * distance), cy + (float) (Math.sin(angle) * distance), dotRadius, paint);
        }
    }
}
