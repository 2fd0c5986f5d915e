package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A full-size list whose first row is a transparent header of setHeaderHeight px, so the page
 * behind shows until the user pushes the list up over it. The listener hears when a drag starts,
 * each scroll step, when the list has covered the page (its top at this view's top) and when the
 * page is back in full.
 */
public class PushTopView extends FrameLayout {

    public interface ScrollListener {
        void onScrollStarted();

        /**
         * scrollY is where the list's top (the header's bottom) is, in px from this view's top;
         * scrollRange is the header's height, scrollY's value at rest; offset is the share of the
         * header pushed out of view, 0 to 1.
         */
        void onScrolled(int scrollY, int scrollRange, float offset);

        /**
         * The page behind is in full view again.
         */
        void onPageEntered();

        /**
         * The list has covered the page.
         */
        void onPageLeft();
    }

    private final RecyclerView recyclerView;
    private ScrollListener listener;
    private int headerHeight;
    private boolean pageLeft = false;

    public PushTopView(Context context) {
        this(context, null);
    }

    public PushTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && listener != null) {
                    listener.onScrollStarted();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                dispatchScroll();
            }
        });
    }

    public RecyclerView getRecycleView() {
        return recyclerView;
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void setHeaderHeight(int height) {
        this.headerHeight = height;
    }

    /**
     * A touch that starts on the header, above the list's first row, is left to the page behind.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        RecyclerView.ViewHolder header = recyclerView.findViewHolderForAdapterPosition(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && header != null
                && event.getY() < recyclerView.getTop() + header.itemView.getBottom()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    private void dispatchScroll() {
        if (listener == null || headerHeight <= 0) {
            return;
        }
        int pushed = Math.min(recyclerView.computeVerticalScrollOffset(), headerHeight);
        float offset = (float) pushed / headerHeight;
        listener.onScrolled(headerHeight - pushed, headerHeight, offset);
        if (offset >= 1f && !pageLeft) {
            pageLeft = true;
            listener.onPageLeft();
        } else if (pushed == 0 && pageLeft) {
            pageLeft = false;
            listener.onPageEntered();
        }
    }
}
