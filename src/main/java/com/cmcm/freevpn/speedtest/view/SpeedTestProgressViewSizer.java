/*
 * A one-shot pre-draw listener that sizes a SpeedTestProgressView once it has been measured. It
 * makes the view square by setting the layout width to the height, derives the stroke width and
 * bounds, and sets sized. Every path returns true, so drawing is never cancelled. After sizing it
 * unregisters itself, trying the stored observer first and then the view's current one.
 */
package com.cmcm.freevpn.speedtest.view;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class SpeedTestProgressViewSizer implements ViewTreeObserver.OnPreDrawListener {
    final SpeedTestProgressView view;
    final ViewTreeObserver observer;

    public SpeedTestProgressViewSizer(SpeedTestProgressView view, ViewTreeObserver observer) {
        this.view = view;
        this.observer = observer;
    }

    @Override
    public final boolean onPreDraw() {
        if (!view.sized) {
            view.height = view.getMeasuredHeight();
            view.width = view.getMeasuredWidth();
            // While either measured dimension is zero, the listener stays registered and retries
            // on the next pre-draw pass.
            if (view.height > 0 && view.width > 0) {
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    // Forces a square. A 400x300 measure becomes 300x300 here, but only when
                    // layout params exist, otherwise width stays 400.
                    layoutParams.width = view.height;
                    view.setLayoutParams(layoutParams);
                    view.width = view.height;
                }
                view.sized = true;
                // The stroke is 7% of the height. For example, a height of 300 gives 21.
                view.strokeWidth = view.height * 0.07f;
                view.bounds.left = 0.0f;
                view.bounds.top = 0.0f;
                view.bounds.right = view.width;
                view.bounds.bottom = view.height;
            }
            else {
                return true;
            }
        }
        // A ViewTreeObserver can stop being alive when the view tree changes, and calling remove
        // on a dead one throws IllegalStateException. In that case the view's current observer is
        // used instead.
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)this);
            return true;
        }
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)this);
        }
        return true;
    }
}
