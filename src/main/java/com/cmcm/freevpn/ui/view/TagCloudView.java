/*
 * Measuring decides how many tags fit and stores that in shownCount. Layout then places those tags
 * with the same wrapping rule and gives the rest an empty box, and getTagStringsAddedToCloud reads
 * the same count. Tags exist only as TextView children that refresh builds from tagList, so edits
 * to tagList show nothing until refresh runs. Each tag gets a rounded, bordered background whose
 * fill changes while pressed.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.freevpn.ui.TagCloudItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right in lines, as many lines as setMaxTagLines allows (no limit by
 * default); tags that would start a further line are left out. refresh() rebuilds the tags from
 * tagList.
 */
public class TagCloudView extends ViewGroup {
    public final List<TagCloudItem> tagList = new ArrayList<>();
    private int maxTagLines = Integer.MAX_VALUE;
    /**
     * How many tags, from the first, fit within the line limit; all of them until measured.
     */
    private int shownCount;
    /**
     * Gap in px between tags on a line and between lines, converted from 8 dp once at
     * construction.
     */
    private final int spacing;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = dp(8);
    }

    public void setMaxTagLines(int lines) {
        this.maxTagLines = lines;
        requestLayout();
    }

    public void refresh() {
        // Old tag views are dropped, so after each refresh there is one view per item in tagList,
        // in list order.
        removeAllViews();
        for (TagCloudItem item : tagList) {
            addView(newTagView(item));
        }
        // Until the next measure pass, every new tag counts as shown.
        shownCount = getChildCount();
        requestLayout();
    }

    /**
     * The texts of the tags that are shown: all of them until the cloud is measured, then those
     * within the line limit.
     */
    public List<String> getTagStringsAddedToCloud() {
        List<String> strings = new ArrayList<>();
        // Both bounds are checked, so a count left from an earlier pass cannot index past the
        // current children.
        for (int i = 0; i < shownCount && i < getChildCount(); i++) {
            strings.add(((TextView) getChildAt(i)).getText().toString());
        }
        return strings;
    }

    private TextView newTagView(TagCloudItem item) {
        TextView tag = new TextView(getContext());
        tag.setText(item.text);
        tag.setTextColor(item.textColor);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
        tag.setSingleLine(true);
        tag.setPadding(dp(12), dp(4), dp(12), dp(4));
        StateListDrawable background = new StateListDrawable();
        // The pressed state goes first because StateListDrawable uses the first entry that
        // matches, and the empty state set below matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, shape(item.pressedBackgroundColor, item.borderColor));
        background.addState(new int[0], shape(item.backgroundColor, item.borderColor));
        tag.setBackground(background);
        tag.setClickable(true);
        return tag;
    }

    private GradientDrawable shape(int fillColor, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(16));
        drawable.setColor(fillColor);
        drawable.setStroke(dp(1), borderColor);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Width left for tags inside the padding; an unspecified width means no wrapping at all.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        shownCount = getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag may be at most one line wide, or zero if the padding exceeds the size, and
            // its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childWidth = child.getMeasuredWidth();
            // The first tag always opens a line, and a later tag opens one when it plus one gap
            // would pass maxWidth. With maxWidth 300 px, spacing 16 px and tags 120, 150 and 100
            // px wide: 120 starts line one, 120+16+150 = 286 stays on it, and 286+16+100 = 402
            // opens line two.
            if (lines == 0 || lineWidth + spacing + childWidth > maxWidth) {
                // This is checked before lines grows, so with maxTagLines 1 the example above
                // stops at the third tag and shownCount becomes 2; a limit of 0 shows no tags.
                if (lines == maxTagLines) {
                    // No room for another line: this tag and the ones after it are left out.
                    shownCount = i;
                    // Tags after the break are not measured in this pass and keep whatever size
                    // they had before.
                    break;
                }
                // A finished line's height and one gap are added only once a following line
                // starts.
                height += (lines == 0 ? 0 : lineHeight + spacing);
                lines++;
                lineWidth = childWidth;
                lineHeight = child.getMeasuredHeight();
            } else {
                lineWidth += spacing + childWidth;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        if (lines > 0) {
            // The last line is added here, since the loop adds a line's height only when the next
            // line starts.
            height += lineHeight;
        }
        // resolveSize keeps the content size within an AT_MOST limit and takes the given size
        // under EXACTLY.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean lineStarted = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Tags cut by the line limit get an empty box, so they take up no space.
            if (i >= shownCount) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // This is onMeasure's wrapping rule, applied against the width the view was laid out
            // at.
            if (lineStarted && x + spacing + width > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
                lineStarted = false;
            }
            if (lineStarted) {
                x += spacing;
            }
            child.layout(x, y, x + width, y + height);
            x += width;
            // The tallest tag sets the line's height, and the next line starts one gap below it.
            lineHeight = Math.max(lineHeight, height);
            lineStarted = true;
        }
    }

    private int dp(float value) {
        // The cast truncates toward zero, e.g. 8 dp at density 2.625 gives 21 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
