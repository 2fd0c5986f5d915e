package com.cmcm.freevpn.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.cmcm.freevpn.ui.view.BubbleSpreadView;
import com.cmcm.freevpn.ui.view.WaveCircleView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The connect page's looping animations (heart-beat waves, spreading bubbles) and the listeners
 * of its expand and outer-circle animators.
 */
public final class AnimationHelper {
    /**
     * Set while the expand animation runs; a second expand waits for its end.
     */
    public final AtomicBoolean expanding = new AtomicBoolean(false);
    /**
     * The outer circle's running animator, if any.
     */
    public ValueAnimator outerAnimator;

    public static Interpolator getInterpolator() {
        return new DecelerateInterpolator();
    }

    public static void cancelAnimator(Animator animator) {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    public void startHeartBeat(WaveCircleView waves) {
        if (waves != null) {
            waves.startWave();
        }
    }

    /**
     * Starts the waves again after the page came back or was resized.
     */
    public void resumeHeartBeat(WaveCircleView waves) {
        startHeartBeat(waves);
    }

    public void stopHeartBeat(WaveCircleView waves) {
        if (waves != null) {
            waves.stopWave();
        }
    }

    /**
     * Stops the waves and drops any view animation on them, before they are resized or hidden.
     */
    public static void clearHeartBeat(WaveCircleView waves) {
        if (waves != null) {
            waves.stopWave();
            waves.clearAnimation();
        }
    }

    /**
     * The bubbles spread while their view is shown.
     */
    public void showBubble(BubbleSpreadView bubbles) {
        if (bubbles != null) {
            bubbles.setVisibility(View.VISIBLE);
        }
    }

    public static void stopBubble(BubbleSpreadView bubbles) {
        if (bubbles != null) {
            bubbles.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears expanding when the expand animation ends or is cancelled, then tells callback.
     */
    public static final class ExpandListener implements Animator.AnimatorListener {
        private final AnimationHelper helper;
        private final AnimationCallback callback;

        public ExpandListener(AnimationHelper helper, AnimationCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            callback.onStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // An animator calls onAnimationEnd after onAnimationCancel too; the flag tells them apart.
            if (helper.expanding.getAndSet(false)) {
                callback.onEnd();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (helper.expanding.getAndSet(false)) {
                callback.onCancel();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Passes the expand animation's frames on while it runs.
     */
    public static final class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final AnimationHelper helper;
        private final ValueAnimator.AnimatorUpdateListener listener;

        public ExpandUpdateListener(AnimationHelper helper, ValueAnimator.AnimatorUpdateListener listener) {
            this.helper = helper;
            this.listener = listener;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (helper.expanding.get()) {
                listener.onAnimationUpdate(animation);
            }
        }
    }

    /**
     * Forgets the outer circle's animator when it ends or is cancelled, then tells callback: onEnd
     * for a run to its end, onCancel for a cancelled one. The background view is redrawn by
     * OuterCircleUpdateListener.
     */
    public static final class OuterCircleListener implements Animator.AnimatorListener {
        private final AnimationHelper helper;
        private final AnimationCallback callback;
        private boolean cancelled;

        public OuterCircleListener(AnimationHelper helper, View background, AnimationCallback callback) {
            this.helper = helper;
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            callback.onStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (helper.outerAnimator == animation) {
                helper.outerAnimator = null;
            }
            if (!cancelled) {
                callback.onEnd();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
            callback.onCancel();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Passes each frame of the helper's current outer-circle animator on and redraws the circle's
     * background; frames of a replaced animator are dropped.
     */
    public static final class OuterCircleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final AnimationHelper helper;
        private final View background;
        private final ValueAnimator.AnimatorUpdateListener listener;

        public OuterCircleUpdateListener(AnimationHelper helper, View background, ValueAnimator.AnimatorUpdateListener listener) {
            this.helper = helper;
            this.background = background;
            this.listener = listener;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (helper.outerAnimator != animation) {
                return;
            }
            listener.onAnimationUpdate(animation);
            background.invalidate();
        }
    }
}
