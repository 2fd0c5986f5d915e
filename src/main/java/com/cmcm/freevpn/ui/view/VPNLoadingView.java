package com.cmcm.freevpn.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * An arc that turns around the view's centre while loading; nothing is drawn when stopped. Each turn takes one second; repeatCount turns are
 * run after the first (-1, the default, keeps turning until stopped). In mode -1 the arc grows
 * from nothing to a full ring on every turn; in any other mode it is a quarter ring.
 */
public class VPNLoadingView extends View {
    /**
     * -1 grows the arc over each turn; other values draw a fixed quarter arc.
     */
    public int mode = 0;
    /**
     * Turns after the first, as ValueAnimator counts them; -1 (INFINITE) turns until stopped.
     */
    public int repeatCount = ValueAnimator.INFINITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private ValueAnimator animator;
    /**
     * Degrees the arc has turned, 0 to 360.
     */
    private float rotation;
    /**
     * Share of the current turn done, 0 to 1.
     */
    private float progress;

    public VPNLoadingView(Context context) {
        this(context, null);
    }

    public VPNLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPNLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        paint.setColor(Color.WHITE);
    }

    public VPNLoadingView setLoadingColor(int color) {
        paint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * Cancels a running turn, so the next start() begins a fresh one.
     */
    public VPNLoadingView prepare() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        return this;
    }

    public VPNLoadingView reset() {
        return resetProgress().resetRotation();
    }

    public VPNLoadingView resetProgress() {
        progress = 0;
        invalidate();
        return this;
    }

    public VPNLoadingView resetRotation() {
        rotation = 0;
        invalidate();
        return this;
    }

    /**
     * Starts turning, unless already turning.
     */
    public void start() {
        if (animator != null && animator.isStarted()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                rotation = progress * 360f;
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops turning; no arc is drawn until the next start.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void startLoading() {
        start();
    }

    /**
     * Stops turning and sets the arc back to its starting angle.
     */
    public void stopLoading() {
        stop();
        reset();
    }

    private boolean isLoading() {
        return animator != null && animator.isStarted();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isLoading()) {
            return;
        }
        float inset = paint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float sweep = mode == -1 ? progress * 360f : 90f;
        canvas.drawArc(arcBounds, rotation - 90f, sweep, false, paint);
    }
}
