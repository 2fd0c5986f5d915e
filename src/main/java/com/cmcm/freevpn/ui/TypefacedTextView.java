/*
 * A TextView that applies styling from its own styleable attributes and can act as a Checkable.
 * The constructor reads the attributes by index: an uppercase flag applied only under an English
 * locale, a text size applied only for the listed languages, and a font chosen either from an
 * asset name or from a style code plus a bold flag. Each optional step that can fail is wrapped so
 * that a failure leaves the plain TextView default in place. The checked flag feeds the drawable
 * state so that selectors can react to state_checked.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.TextView;

import com.cmcm.freevpn.ResourceIds;
import com.cmcm.freevpn.util.IconFontUtils;
import com.cmcm.freevpn.util.UpperCaseTransformation;

import java.util.Locale;

public class TypefacedTextView extends TextView implements Checkable {

    public interface OnLayoutListener {
    }

    /**
     * An empty font attribute becomes null, which sends the constructor into the style-code
     * branch.
     */
    private static final String defaultFamily = null;

    private String fontName;
    private int textStyle = 4;
    private float textSize = 0;
    private boolean bold;
    private boolean singleLine;
    private int maxLines;
    private TypefacedTextView.OnLayoutListener onLayoutListener = null;

    public TypefacedTextView(Context context) {
        this(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attributes are read by their index within the TypefacedTextView styleable
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TypefacedTextView, defStyle, 0);
        // Indices within the styleable: 0 uppercase flag, 1 text size, 2 language list, 3 text
        // style, 4 bold, 5 font name.
        fontName = a.getString(5);
        if (TextUtils.isEmpty(fontName)) {
            fontName = defaultFamily;
        }
        textStyle = a.getInt(3, 4);
        bold = a.getBoolean(4, false);
        Locale simCountryLocale = context.getResources().getConfiguration().locale;
        boolean upNext = false;
        boolean forceAllupBtn;
        if (simCountryLocale == null) {
            forceAllupBtn = upNext;
        } else {
            // Uppercasing needs both an English configuration locale and attribute 0 set; with a
            // null locale it is never applied.
            forceAllupBtn = Locale.ENGLISH.getLanguage().equals(simCountryLocale.getLanguage()); 
        }
        upNext = forceAllupBtn && a.getBoolean(0, false);
        if (upNext) {
            UpperCaseTransformation util = new UpperCaseTransformation(context);
            setTransformationMethod(util);
        }
        
        try {
        	textSize = a.getDimension(1, textSize);
        	String enableLanguage = a.getString(2); 
        	// The size applies only when the language list contains the default locale's language
        	// code and the size is positive, so "en,de" with German applies it; the check is a
        	// substring match, and any exception keeps the XML size.
        	if(!TextUtils.isEmpty(enableLanguage) && textSize > 0 && Locale.getDefault() != null){
        		String currentLanguage = Locale.getDefault().getLanguage();
        		if(!TextUtils.isEmpty(currentLanguage) && enableLanguage.contains(currentLanguage)){
        			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        		}
        	}
        }catch(Exception e){}
        
       
        // A named asset font takes precedence; without one, API 16 and up picks a typeface from
        // the style code and bold flag, while older versions only fake bold on the paint.
        if (!TextUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = IconFontUtils.getAssetTypeface(getContext(), fontName);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    setTypeface(bold ? IconFontUtils.getTypeface(textStyle, Typeface.BOLD) : IconFontUtils
                            .getTypeface(textStyle, Typeface.NORMAL));
                } catch (Exception e) {
                }
            } else {
                getPaint().setFakeBoldText(bold);
            }
        }
        // Every attribute read must come before this, since a recycled TypedArray cannot be read
        // again.
        a.recycle();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Mirrors the value so that getMaxLinesInternal can return it; it stays 0 if setMaxLines
        // is never called.
        this.maxLines = maxLines;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;
    }

    private boolean checked;

    private static final int[] checkedStateSet = {android.R.attr.state_checked};

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public int getMaxLinesInternal() {
        return maxLines;
    }

    public void setOnLayoutListener(TypefacedTextView.OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }
    
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_checked can be merged in when the view is
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }
}
