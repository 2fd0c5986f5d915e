/*
 * The outer view and its inner ChartAdapter share dayModelList and selectedIndex, and the adapter
 * reads both on every bind. setDayModelList is the normal way to load data: it swaps the list,
 * clears the selection and rebinds every bar. Each bind divides its day's traffic by the largest
 * day's, which is computed again over the whole list each time. A tap goes through select, which
 * rebinds the new and old bars before calling the listener. The list is kept by reference, so
 * changes made to it elsewhere show only after a notify.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.freevpn.ui.history.ConnectHistoryContract;

import java.util.List;

/**
 * A bar chart of traffic per day, one bar a day in a row that scrolls sideways, each bar as tall
 * as its day's traffic against the largest day's, with the day's label under it. Tapping a bar
 * selects its day, which is drawn highlighted and handed to the DaySelectedListener. The chart
 * shows dayModelList once chartAdapter is set as its adapter.
 */
public class ConnectHistoryChartView extends RecyclerView {

    /**
     * Called on every tap with the tapped day, including a tap on the day that is already
     * selected.
     */
    public interface DaySelectedListener {
        void onSelect(ConnectHistoryContract.DayRecord day);
    }

    /**
     * Public, and read directly by the adapter. Assigning it without setDayModelList leaves the
     * bars and selectedIndex stale until the next notify.
     */
    public List<ConnectHistoryContract.DayRecord> dayModelList;
    public final ChartAdapter chartAdapter = new ChartAdapter();
    private DaySelectedListener daySelectedListener;
    /**
     * Adapter position of the highlighted bar. -1 means no bar is highlighted, and it returns to
     * -1 whenever a new list is set.
     */
    private int selectedIndex = -1;

    public ConnectHistoryChartView(Context context) {
        this(context, null);
    }

    public ConnectHistoryChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectHistoryChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Horizontal and not reversed, so the first day in the list is the leftmost bar.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setDayModelList(List<ConnectHistoryContract.DayRecord> days) {
        this.dayModelList = days;
        selectedIndex = -1;
        chartAdapter.notifyDataSetChanged();
    }

    public void setOnDaySelectedListener(DaySelectedListener listener) {
        this.daySelectedListener = listener;
    }

    /**
     * Walks the whole list on each call. Returns 0 for an empty list or when every day has 0
     * traffic. It is only reached while binding a position, which requires a non-zero item count
     * and therefore a non-null list.
     */
    private long maxTraffic() {
        long max = 0;
        for (ConnectHistoryContract.DayRecord day : dayModelList) {
            max = Math.max(max, day.getTraffic());
        }
        return max;
    }

    /**
     * Rebinds the newly selected bar first, then the old one if there was one, so both redraw with
     * the right highlight before the listener hears of the day. index must be a valid position in
     * dayModelList.
     */
    private void select(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        chartAdapter.notifyItemChanged(index);
        if (old >= 0) {
            chartAdapter.notifyItemChanged(old);
        }
        if (daySelectedListener != null) {
            daySelectedListener.onSelect(dayModelList.get(index));
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public final class ChartAdapter extends RecyclerView.Adapter<BarHolder> {
        @Override
        public BarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BarView bar = new BarView(parent.getContext());
            // Every bar is 48dp wide and 160dp tall, whatever the chart's own height.
            bar.setLayoutParams(new RecyclerView.LayoutParams(dp(48), dp(160)));
            return new BarHolder(bar);
        }

        @Override
        public void onBindViewHolder(final BarHolder holder, int position) {
            ConnectHistoryContract.DayRecord day = dayModelList.get(position);
            long max = maxTraffic();
            // share example: 300 traffic against a largest day of 1200 gives 0.25, a
            // quarter-height bar. When the largest day is 0, every bar gets 0 instead of a
            // division by zero.
            holder.bar.bind(day.getDateLabel(), max > 0 ? (float) day.getTraffic() / max : 0f, position == selectedIndex);
            // A new listener is set on each bind. It asks the holder for its position at tap time,
            // so a recycled or moved bar selects the day it shows now. Taps that arrive while the
            // position is NO_POSITION are ignored.
            holder.bar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index != NO_POSITION) {
                        select(index);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be attached before any data is set.
            return dayModelList == null ? 0 : dayModelList.size();
        }
    }

    static final class BarHolder extends RecyclerView.ViewHolder {
        final BarView bar;

        BarHolder(BarView bar) {
            super(bar);
            this.bar = bar;
        }
    }

    /**
     * One day's bar: share is its height as a part of the highest bar's, 0 to 1.
     */
    static final class BarView extends View {
        private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String label = "";
        private float share;
        private boolean selected;

        BarView(Context context) {
            super(context);
            labelPaint.setColor(Color.GRAY);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        }

        void bind(String label, float share, boolean selected) {
            // A null label is drawn as empty text.
            this.label = label == null ? "" : label;
            this.share = share;
            this.selected = selected;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Twice the text size is kept below the bars for the label, and each bar grows upward
            // from chartBottom by share of the space left. For example, 10 px text in a 160 px
            // view gives chartBottom 140, and share 0.5 spans from 70 to 140.
            float labelHeight = labelPaint.getTextSize() * 2;
            float chartBottom = getHeight() - labelHeight;
            // The bar fills the middle third of the view's width.
            float barWidth = getWidth() / 3f;
            float left = (getWidth() - barWidth) / 2f;
            barPaint.setColor(selected ? 0xFF1E88E5 : 0xFF90CAF9);
            canvas.drawRect(left, chartBottom - chartBottom * share, left + barWidth, chartBottom, barPaint);
            // The label is centred horizontally, with its baseline half a text size above the
            // view's bottom edge.
            canvas.drawText(label, getWidth() / 2f, getHeight() - labelPaint.getTextSize() / 2, labelPaint);
        }
    }
}
