/*
 * Forwards touches that start inside a given rectangle to a delegate view, rewriting each
 * forwarded event's position so the delegate handles it as if touched at its own center. A press
 * begins on ACTION_DOWN inside hitRect; later MOVE, UP and CANCEL events reach the delegate only
 * while pressed is set, and slopRect, which is hitRect grown by the touch slop on every side,
 * decides whether the finger has strayed.
 */
package com.cmcm.freevpn.ui.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public final class ExpandedTouchDelegate extends TouchDelegate {
    private Rect hitRect;
    private boolean pressed;
    private int touchSlop;
    private Rect slopRect;
    private View delegateView;

    public ExpandedTouchDelegate(Rect bounds, View delegate) {
        super(bounds, delegate);
        this.hitRect = bounds;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(delegate.getContext());
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        this.slopRect = new Rect(this.hitRect);
        // A negative inset grows the rectangle: with a slop of 8, bounds 0,0 to 100,40 become
        // -8,-8 to 108,48.
        this.slopRect.inset(-this.touchSlop, -this.touchSlop);
        this.delegateView = delegate;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        boolean finalResult = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean processEvent;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.hitRect.contains(x, y)) {
                    processEvent = true;
                    this.pressed = true;
                    finalResult = true;
                    break;
                }
                this.pressed = false;
                processEvent = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                processEvent = this.pressed;
                if (processEvent && !this.slopRect.contains(x, y)) {
                    finalResult = false;
                    break;
                }
                finalResult = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                processEvent = this.pressed;
                this.pressed = false;
                finalResult = true;
                break;
            default:
                processEvent = false;
                break;
        }
        if (processEvent) {
            View delegate = this.delegateView;
            if (finalResult) {
                // Centering keeps the point inside the delegate however far from it the real touch
                // was.
                event.setLocation((float) (delegate.getWidth() / 2), (float) (delegate.getHeight() / 2));
            } else {
                // Moves the event outside the delegate, for example to -16,-16 with a slop of 8,
                // so the delegate sees the touch leave its bounds.
                event.setLocation((float) (-(this.touchSlop * 2)), (float) (-(this.touchSlop * 2)));
            }
            return delegate.dispatchTouchEvent(event);
        }
        return false;
    }
}
