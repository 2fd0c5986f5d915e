package com.cmcm.freevpn.util;

import android.content.Context;
import android.graphics.Typeface;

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
}
