/*
 * A gauge view that holds a progress percent and offset and maps a percent onto a needle angle
 * through six piecewise-linear segments. SpeedTestProgressViewSizer fills in height, width,
 * strokeWidth and bounds, then sets sized. Until that happens onDraw returns right away.
 * setProgress stores values and schedules a redraw. onAttachedToWindow checks the device model
 * against a small set.
 */
package com.cmcm.freevpn.speedtest.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.freevpn.util.BitmapUtil;

import java.util.Arrays;
import java.util.HashSet;

public class SpeedTestProgressView extends View {
    /**
     * Build.MODEL is checked against this set in onAttachedToWindow, and a match sets
     * isUnsupportedModel.
     */
    private static HashSet<String> unsupportedModels = new HashSet<>(Arrays.asList("LG-E425g"));
    protected static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private float percent = 0;
    private float offset = 0;
    private final boolean scanActive;
    private long lastTick = -1;
    int height = 0;
    int width = 0;
    private boolean cancelled = false;
    private boolean isUnsupportedModel;
    public boolean sized = false;
    float strokeWidth = 0;
    RectF bounds = new RectF();

    static {
        // The options are static, so every instance shares them. inMutable is set only from API 11
        // on, where that field exists.
        BitmapUtil.initOptions(decodeOptions);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            decodeOptions.inMutable = true;
        }
    }

    public SpeedTestProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scanActive = false;
    }

    public void setCancelScan(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * A redraw is requested only when the percent changes. If value equals the current percent, a
     * different offsetValue is dropped as well.
     */
    public final void setProgress(float value, float offsetValue) {
        if (percent != value) {
            percent = value;
            offset = offsetValue;
            // postInvalidate can be called from a worker thread, unlike invalidate, which must run
            // on the UI thread.
            postInvalidate();
        }
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Clears both values but does not request a redraw, so the old drawing stays on screen until
     * something else invalidates the view.
     */
    public final void reset() {
        percent = 0.0f;
        offset = 0.0f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If reading the model fails, the exception is only printed and isUnsupportedModel keeps
        // its previous value, false on the first attach.
        try {
            String model = Build.MODEL;
            isUnsupportedModel = unsupportedModels.contains(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // sized becomes true only in SpeedTestProgressViewSizer.onPreDraw, once a non-zero
        // measured size is seen.
        if (!sized) {
            return;
        }
    }

    // Maps a percentage onto the gauge angle in degrees, one scale segment at a time
    public final float angleForPercent(float percent) {
        // A cancelled scan pins the needle to the 0 percent angle, which is 243.
        if (cancelled) {
            percent = 0;
        }
        float angle;
        if (percent < 1) {
            // Each segment spans 29.375 degrees, and each one starts where the previous one ends.
            // For example, percent 20 falls in the 10 to 30 branch: (20-10)/10*29.375 + 331.125 =
            // 360.5, and 360.5 % 360 = 0.5.
            angle = percent / 1 * 29.375f + 243.0f;
            return angle % 360;
        }
        if (percent < 5) {
            angle = (percent - 1) / 4 * 29.375f + 272.375f;
            return angle % 360;
        }
        if (percent < 10) {
            angle = (percent - 5) / 5 * 29.375f + 301.75f;
            return angle % 360;
        }
        if (percent < 30) {
            angle = (percent - 10) / 10 * 29.375f + 331.125f;
            return angle % 360;
        }
        if (percent < 50) {
            angle = (percent - 30) / 20 * 29.375f + 389.875f;
            return angle % 360;
        }
        if (percent < 100) {
            angle = (percent - 50) / 25 * 29.375f + 419.25f;
            return angle % 360;
        }
        // Reached for 100 or more and also for NaN, because NaN fails every comparison above.
        return 117;
    }
}
