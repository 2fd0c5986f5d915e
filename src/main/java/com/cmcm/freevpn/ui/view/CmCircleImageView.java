/*
 * Clips the canvas to a circle around the normal ImageView drawing and restores it afterwards, so
 * only this view's own drawing is masked. The circle is rebuilt on each draw from the current
 * width and height, so it follows any resize.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its image inside the largest circle centred in the view.
 */
public class CmCircleImageView extends ImageView {
    private final Path clipPath = new Path();

    public CmCircleImageView(Context context) {
        this(context, null);
    }

    public CmCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path object is reused from one draw to the next, so it must be cleared before the
        // new circle is added.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Restoring to this saved count keeps the clip from reaching whatever draws after this
        // view on the same canvas.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
