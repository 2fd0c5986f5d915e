package com.cmcm.freevpn.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes in dp and pixels, larger touch areas for small buttons, and hardware layers for views
 * while they animate.
 */
public final class DensityUtils {
    /**
     * Width in dp of the screen the text sizes were laid out for; narrower screens scale text down.
     */
    private static final float REFERENCE_WIDTH_DP = 360f;

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system status bar in pixels, 0 where the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Sets width and height in pixels.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Sets width and height in dp.
     */
    public static void setSizeDp(View view, float widthDp, float heightDp) {
        Context context = view.getContext();
        setSize(view, dpToPx(context, widthDp), dpToPx(context, heightDp));
    }

    public static void setViewSize(View view, float widthDp, float heightDp) {
        setSizeDp(view, widthDp, heightDp);
    }

    /**
     * Widens the area of parent that passes touches to child: child's hit rectangle is inset by dx
     * and dy pixels, so negative values grow it (-60, -65 adds 60 px left and right and 65 px above
     * and below). Runs once parent is laid out.
     */
    public static void expandTouchArea(final View parent, final View child, final int dx, final int dy) {
        if (parent == null || child == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                child.getHitRect(area);
                area.inset(dx, dy);
                parent.setTouchDelegate(new TouchDelegate(area, child));
            }
        });
    }

    public static void adjustCloseButton(View parent, View closeButton, int dx, int dy) {
        expandTouchArea(parent, closeButton, dx, dy);
    }

    public static void offsetToAnchor(View parent, View child, int dx, int dy) {
        expandTouchArea(parent, child, dx, dy);
    }

    public static void adjustHeader(View header, View toggle, int dx, int dy) {
        expandTouchArea(header, toggle, dx, dy);
    }

    public static void offsetViews(View header, View toggle, int dx, int dy) {
        expandTouchArea(header, toggle, dx, dy);
    }

    /**
     * Draws the view in a hardware layer, so alpha, scale and move animations on it stay cheap;
     * showView ends that.
     */
    public static void hideView(View view) {
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Back to normal drawing once an animation that started with hideView is over.
     */
    public static void showView(View view) {
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Shows a view in its final state at once, in place of its fade-in.
     */
    public static void showViewImmediately(View view) {
        if (view != null) {
            view.clearAnimation();
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the links of a text but draws them without underline.
     */
    public static void removeUnderline(TextView textView) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        Spannable spannable = new SpannableString(text);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        textView.setText(spannable);
    }

    /**
     * Scales the text size down on screens narrower than 360 dp, by the width ratio.
     */
    public static void scaleText(TextView textView) {
        DisplayMetrics metrics = textView.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        if (widthDp < REFERENCE_WIDTH_DP) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * widthDp / REFERENCE_WIDTH_DP);
        }
    }
}
