/*
 * Runs once the ad sits in the container. It reports the load time and, unless the host is hidden,
 * reveals the hide button, stamps adShownTime and grows the ad container from zero to its measured
 * height. At the same time the app icon's top margin grows from zero to its dimen value. The
 * growth is staged through a one-shot pre-draw listener, a posted runnable and a 200 ms animator,
 * and each stage checks hidden again. progressView is told when expansion starts and, unless the
 * host is hidden by then, when it ends.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import com.cmcm.freevpn.analytics.AdTimingEvent;

import free.vpn.usa.unlock.proxy.leopard.R;

import io.reactivex.functions.Consumer;

final class ConnectADDisplayedHandler implements Consumer {
    ConnectADDisplayedHandler(ConnectADBackground background, long startTime) {
        this.background = background;
        this.startTime = startTime;
    }
    
    final ConnectADBackground background;
    
    final long startTime;

    public final void accept(Object obj) {
        // Elapsed milliseconds since loadAd, narrowed to a short, which holds values up to 32767.
        short elapsedTime = (short)(System.currentTimeMillis() - startTime);

        new AdTimingEvent((byte) 2, elapsedTime).report();

        if (!background.hidden) {
            background.hideTextView.setVisibility(View.VISIBLE);

            // Stamped only when the ad is actually made visible, so getAdDisplayTime keeps
            // returning -1 if the view was hidden first.
            background.adShownTime = System.currentTimeMillis();
            background.adContainer.setVisibility(View.VISIBLE);
            background.adContainer.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing the listener first makes it run for one frame only. Left in
                            // place, it would re-zero the height and start a new animation on
                            // every draw.
                            background.adContainer.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            // Read before the height is forced to 0. This is the height the
                            // container took when laid out visible, and it is the animation's
                            // target.
                            final int measuredHeight = background.adContainer.getMeasuredHeight();
                            background.adContainer.getLayoutParams().height = 0;
                            // Posting defers the animator until after this draw callback has
                            // returned; the hidden check inside covers a hide that happens in
                            // between.
                            background.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (background.hidden) {
                                        return;
                                    }

                                    background.progressView.onAdExpandStart();

                                    final int marginTop = background.getResources().getDimensionPixelSize(R.dimen.autoconnect_app_icon_margin_top);

                                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 200);
                                    valueAnimator.setInterpolator(new AccelerateInterpolator());
                                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            // Cancelling also triggers onAnimationEnd, whose own
                                            // hidden check then skips the final resize and
                                            // onAdExpandEnd.
                                            if (background.hidden) {
                                                animation.cancel();
                                            } else {
                                                int percentage = (int) animation.getAnimatedValue();

                                                // Values 0 to 200 over 200 ms act as progress steps,
                                                // and multiplying before dividing keeps precision.
                                                // For example, measuredHeight 300 at value 100 gives
                                                // 300*100/200 = 150 px, and a 24 px margin gives
                                                // 24*100/200 = 12 px.
                                                int height = measuredHeight * percentage / 200;

                                                android.view.ViewGroup.LayoutParams lp = background.adContainer.getLayoutParams();
                                                if (lp != null) {
                                                    lp.height = height;
                                                    background.adContainer.setLayoutParams(lp);
                                                }

                                                int iconMarginTop = marginTop * percentage / 200;
                                                android.view.ViewGroup.LayoutParams layoutParams = background.appIconImageView.getLayoutParams();
                                                // Only margin layouts can carry the top margin; the
                                                // instanceof test also excludes null.
                                                if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
                                                    mlp.setMargins(mlp.leftMargin, iconMarginTop, mlp.rightMargin, mlp.bottomMargin);
                                                    background.appIconImageView.setLayoutParams(mlp);
                                                }
                                            }
                                        }
                                    });

                                    valueAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            if (!background.hidden) {
                                                android.view.ViewGroup.LayoutParams lp = background.adContainer.getLayoutParams();
                                                if (lp != null) {
                                                    // Set back to WRAP_CONTENT once expanded, so the
                                                    // container is no longer pinned to the pixel height
                                                    // measured before the animation.
                                                    lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                                                    background.adContainer.setLayoutParams(lp);
                                                }
                                                background.progressView.onAdExpandEnd();
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });
                                    valueAnimator.setDuration(200);
                                    valueAnimator.start();
                                }
                            });
                            // Returning false cancels the current drawing pass, so the container
                            // is not drawn at full height for a frame before its height becomes 0.
                            return false;
                        }
                    });
        }
    }
}
