package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose background and children are clipped to rounded corners; each corner has its own
 * radius (0, square, by default).
 */
public class AnyRoundCornerView extends FrameLayout {
    /**
     * Corner radii in px as Path.addRoundRect takes them: x and y for top-left, top-right,
     * bottom-right, bottom-left.
     */
    private final float[] radii = new float[8];
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public AnyRoundCornerView(Context context) {
        this(context, null);
    }

    public AnyRoundCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnyRoundCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * Rounds the two top corners by radius px.
     */
    public void setTopRadius(float radius) {
        radii[0] = radii[1] = radii[2] = radii[3] = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
