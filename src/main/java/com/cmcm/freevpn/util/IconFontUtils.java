package com.cmcm.freevpn.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.cmcm.freevpn.FreeVPNApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces for the app's text views: fonts shipped in assets, and the system's sans-serif
 * family by weight.
 */
public final class IconFontUtils {
    /**
     * The textStyle values of TypefacedTextView: 0 thin, 1 light, 2 medium, 3 condensed, 4 (the
     * default) regular.
     */
    private static final String[] FAMILIES = {
            "sans-serif-thin", "sans-serif-light", "sans-serif-medium", "sans-serif-condensed", "sans-serif"
    };

    /**
     * The icon font under assets; its glyphs are the app's iconfont_* strings.
     */
    static final String ICON_FONT = "fonts/iconfont.ttf";

    private static final Map<String, Typeface> assetTypefaces = new HashMap<>();

    private IconFontUtils() {
    }

    /**
     * The font at the given path under assets, loaded once per process.
     */
    public static Typeface getAssetTypeface(Context context, String path) {
        synchronized (assetTypefaces) {
            Typeface typeface = assetTypefaces.get(path);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
                assetTypefaces.put(path, typeface);
            }
            return typeface;
        }
    }

    /**
     * The sans-serif family for textStyle (regular when out of range) in the given Typeface style.
     */
    public static Typeface getTypeface(int textStyle, int style) {
        String family = textStyle >= 0 && textStyle < FAMILIES.length ? FAMILIES[textStyle] : FAMILIES[FAMILIES.length - 1];
        return Typeface.create(family, style);
    }

    /**
     * A drawable of the icon font glyph in the given string resource, drawn in the given colour
     * resource and centred at half the smaller side of its bounds.
     */
    public static Drawable createIconDrawable(int glyphRes, int colorRes) {
        Context context = FreeVPNApplication.getInstance();
        return new IconDrawable(context.getString(glyphRes), ContextCompat.getColor(context, colorRes),
                getAssetTypeface(context, ICON_FONT));
    }

    private static final class IconDrawable extends Drawable {
        private final String glyph;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IconDrawable(String glyph, int color, Typeface typeface) {
            this.glyph = glyph;
            paint.setColor(color);
            paint.setTypeface(typeface);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            // The baseline that puts the glyph's vertical middle on the bounds' centre.
            float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(glyph, bounds.exactCenterX(), baseline, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
