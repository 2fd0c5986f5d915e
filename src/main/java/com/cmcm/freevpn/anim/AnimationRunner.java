package com.cmcm.freevpn.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Collections;
import java.util.List;

/**
 * Fades views of the connect page in and out together with view animations, so clearAnimation on
 * a view stops its fade.
 */
public final class AnimationRunner {
    /**
     * Duration of a fade-out, in ms.
     */
    private static final int HIDE_DURATION = 200;

    private AnimationRunner() {
    }

    public static void animate(Context context, View view, int startDelay, int duration, AnimationCallback callback) {
        animate(context, Collections.singletonList(view), startDelay, duration, callback);
    }

    /**
     * Makes the views visible and fades them in after startDelay ms over duration ms; callback
     * (may be null) hears onStart, then onEnd. Without a view to fade it hears onCancel.
     */
    public static void animate(Context context, List<View> views, int startDelay, int duration, AnimationCallback callback) {
        run(context, views, android.R.anim.fade_in, View.VISIBLE, startDelay, duration, callback, false);
    }

    /**
     * Fades the views out and leaves them invisible. The reveal is withdrawn, so callback (may be
     * null) hears onStart and then onCancel, as when the views are hidden without animation.
     */
    public static void animate(Context context, List<View> views, AnimationCallback callback) {
        run(context, views, android.R.anim.fade_out, View.INVISIBLE, 0, HIDE_DURATION, callback, true);
    }

    private static void run(Context context, List<View> views, int animRes, final int endVisibility,
                            int startDelay, int duration, final AnimationCallback callback, final boolean withdrawn) {
        boolean started = false;
        for (final View view : views) {
            if (view == null) {
                continue;
            }
            // Every view runs the same timing, so the first one's events stand for the group.
            final AnimationCallback groupCallback = started ? null : callback;
            started = true;
            Animation animation = AnimationUtils.loadAnimation(context, animRes);
            animation.setStartOffset(startDelay);
            animation.setDuration(duration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (groupCallback != null) {
                        groupCallback.onStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(endVisibility);
                    if (groupCallback == null) {
                        return;
                    }
                    if (withdrawn) {
                        groupCallback.onCancel();
                    } else {
                        groupCallback.onEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
        if (!started && callback != null) {
            callback.onCancel();
        }
    }
}
