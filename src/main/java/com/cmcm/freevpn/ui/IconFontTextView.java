package com.cmcm.freevpn.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that draws its text (the iconfont_* strings) in the app's icon font,
 * assets/fonts/iconfont.ttf. Without that font the text shows in the default typeface.
 */
public class IconFontTextView extends TextView {
    private static final String ICON_FONT = "fonts/iconfont.ttf";
    /**
     * Loaded once per process; null when the asset is missing.
     */
    private static Typeface iconTypeface;
    private static boolean iconTypefaceLoaded;

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = getIconTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private static synchronized Typeface getIconTypeface(Context context) {
        if (!iconTypefaceLoaded) {
            iconTypefaceLoaded = true;
            try {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
            } catch (RuntimeException e) {
                iconTypeface = null;
            }
        }
        return iconTypeface;
    }
}
