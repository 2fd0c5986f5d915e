/*
 * Stand-in for the fork of com.astuetz PagerSlidingTabStrip that the app was built with (the served 1.0.1 lacks the
 * fork's members): a small working tab strip over a ViewPager. It makes one tab per page, titled with the adapter's
 * page title; an adapter that is a TabProvider also gives each tab an icon string, a text colour and a red dot (a
 * view with the app's id "tab_red_point", looked up by name). A click on a tab goes to the tab click listener, else
 * selects the page; page changes move the indicator and are forwarded to the page change listener, and scroll state
 * changes (with the current page) to the page state listener.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that is a TabProvider styles each tab itself. */
    public interface TabProvider {
        /** A string resource shown above the title (an icon-font glyph), or 0 for none. */
        int getTabIconResId(int position);

        boolean hasRedPoint(int position);

        int getTabTextColor(int position);
    }

    /** Told of each scroll state change of the pager, with the page current at that moment. */
    public interface OnPageStateListener {
        void onPageStateChanged(int page, int state);
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public LinearLayout tabsContainer;
    public int tabCount;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnPageStateListener pageStateListener;
    private OnTabClickListener tabClickListener;

    private int currentPosition;
    private float currentPositionOffset;

    private int indicatorColor = 0xFF666666;
    private int indicatorBgColor = Color.TRANSPARENT;
    private int indicatorHeight;
    private boolean indicatorOnTop;
    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;

    private final Paint rectPaint = new Paint();
    private final PageListener pageListener = new PageListener();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setOnPageStateListener(OnPageStateListener listener) {
        pageStateListener = listener;
    }

    public void setTabOnClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorBgColor(int color) {
        indicatorBgColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    public void setIndicatorOnTop(boolean onTop) {
        indicatorOnTop = onTop;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        refreshTabs(false);
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        refreshTabs(false);
    }

    /**
     * Applies each tab's text colour again; with updateRedPoints also asks the TabProvider again which tabs show
     * the red dot.
     */
    public void refreshTabs(boolean updateRedPoints) {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        TabProvider provider = adapter instanceof TabProvider ? (TabProvider) adapter : null;
        int selected = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            int color = provider != null ? provider.getTabTextColor(i) : (i == selected ? selectedTextColor : textColor);
            TabViews views = (TabViews) tab.getTag();
            views.title.setTextColor(color);
            if (views.icon != null) {
                views.icon.setTextColor(color);
            }
            if (updateRedPoints && provider != null) {
                views.redPoint.setVisibility(provider.hasRedPoint(i) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Tabs are never upper-cased here, unlike the public library, which upper-cases titles by
     * default through textAllCaps.
     */
    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        TabProvider provider = adapter instanceof TabProvider ? (TabProvider) adapter : null;
        for (int i = 0; i < tabCount; i++) {
            // Each tab gets weight 1, so the tabs always share the width equally. The public
            // library lays tabs out at their own width unless shouldExpand is set.
            tabsContainer.addView(makeTab(i, adapter.getPageTitle(i), provider),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        refreshTabs(true);
    }

    private View makeTab(final int position, CharSequence title, TabProvider provider) {
        Context context = getContext();
        TabViews views = new TabViews();

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        if (provider != null && provider.getTabIconResId(position) != 0) {
            views.icon = new TextView(context);
            views.icon.setGravity(Gravity.CENTER);
            views.icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            views.icon.setText(provider.getTabIconResId(position));
            column.addView(views.icon);
        }
        views.title = new TextView(context);
        views.title.setGravity(Gravity.CENTER);
        views.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        views.title.setSingleLine();
        views.title.setText(title);
        column.addView(views.title);

        views.redPoint = new View(context);
        int redPointId = getResources().getIdentifier("tab_red_point", "id", context.getPackageName());
        if (redPointId != 0) {
            views.redPoint.setId(redPointId);
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        views.redPoint.setBackground(dot);
        views.redPoint.setVisibility(View.GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.topMargin = dp(6);
        dotParams.leftMargin = dp(24);

        FrameLayout tab = new FrameLayout(context);
        tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        tab.addView(views.redPoint, dotParams);
        tab.setTag(views);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnabled()) {
                    return;
                }
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                } else {
                    pager.setCurrentItem(position);
                }
            }
        });
        return tab;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        int top = indicatorOnTop ? 0 : height - indicatorHeight;
        int bottom = top + indicatorHeight;

        if (indicatorBgColor != Color.TRANSPARENT) {
            rectPaint.setColor(indicatorBgColor);
            canvas.drawRect(0, top, tabsContainer.getWidth(), bottom, rectPaint);
        }

        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(left, top, right, bottom, rectPaint);

        // No dividers are drawn between tabs, whereas the public library draws them in its divider
        // colour.
        if (underlineHeight > 0) {
            rectPaint.setColor(underlineColor);
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static final class TabViews {
        TextView icon;
        TextView title;
        View redPoint;
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The public library also scrolls the strip to keep the current tab in view, but this
            // stub never scrolls itself.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (currentPositionOffset == 0f) {
                currentPosition = position;
                invalidate();
            }
            refreshTabs(true);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
            if (pageStateListener != null) {
                pageStateListener.onPageStateChanged(pager.getCurrentItem(), state);
            }
        }
    }
}
