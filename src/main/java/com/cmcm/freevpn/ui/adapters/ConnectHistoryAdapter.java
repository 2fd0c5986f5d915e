/*
 * Backs the connection-history RecyclerView with a fixed header section followed by one row per
 * app record. Positions 0 to 3 hold the day chart, the selected day's summary, a JSON dump of that
 * day's first network item and a column-title row; every later position shows
 * appRecords.get(position - 4). The chart is filled from dayModels when its holder is created and
 * forwards day selections to the activity's presenter. The other rows read selectedDay and
 * appRecords at bind time, so callers update those public fields and then notify the adapter.
 */
package com.cmcm.freevpn.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.connection.ConnectionRecords;
import com.cmcm.freevpn.connection.NetworkConnectedItem;
import com.cmcm.freevpn.ui.ConnectHistoryActivity;
import com.cmcm.freevpn.ui.history.ConnectHistoryContract;
import com.cmcm.freevpn.ui.view.AutoResizeTextView;
import com.cmcm.freevpn.ui.view.ConnectHistoryChartView;
import com.cmcm.freevpn.util.DateUtil;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.PackageUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ConnectHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CHART = 0; // chart view
    private static final int TYPE_DAY_SUMMARY = 1; // general statistics for one day
    private static final int TYPE_APP_SUMMARY = 2; // application statistics for one day
    /**
     * The title row reuses the record layout with fixed column headings.
     */
    private static final int TYPE_APP_LOG_TITLE = 3;
    /**
     * Also the position of the first record row, so a record's index is its position minus this
     * value.
     */
    private static final int TYPE_APP_LOG_RECORD = 4;

    /**
     * Rows from position 4 onward map one-to-one onto this list; while it is empty, getItemCount
     * reports only the chart row.
     */
    public List<ConnectHistoryContract.AppRecord> appRecords = new ArrayList<>();
    /**
     * Read at bind time by the day-summary and app-summary rows. The app-summary branch reads it
     * directly, so it must be set whenever that row is bound.
     */
    public ConnectHistoryContract.DayRecord selectedDay;

    /**
     * Held weakly so the adapter does not keep the activity reachable; each use re-reads it and
     * skips work once it is cleared.
     */
    WeakReference<ConnectHistoryActivity> activityRef;

    /**
     * Handed to the chart only when the chart holder is created; onBindViewHolder never reads it.
     */
    private List<ConnectHistoryContract.DayRecord> dayModels;

    public ConnectHistoryAdapter(ConnectHistoryActivity activity, List<ConnectHistoryContract.DayRecord> models,
                                 RecyclerView recyclerView) {
        this.dayModels = models;
        this.activityRef = new WeakReference<>(activity);

        // A pool size of 0 means views of types 0 to 3 are dropped instead of pooled, so they are
        // rebuilt through onCreateViewHolder. This matters most for the chart, whose data is set
        // only there; record rows (type 4) keep the default pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(TYPE_CHART, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(TYPE_DAY_SUMMARY, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(TYPE_APP_SUMMARY, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(TYPE_APP_LOG_TITLE, 0);

        // With no item animator, row changes are applied at once without change or move
        // animations.
        recyclerView.setItemAnimator(null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Once the weakly held activity is gone, no view can be built with it and null is
        // returned.
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }

        RecyclerView.ViewHolder viewHolder = null;
        // Types 3 and 4 share one inflated layout; every other type builds its own view.
        switch (viewType) {
            case TYPE_CHART:
                ConnectHistoryChartView chartView = new ConnectHistoryChartView(activity);
                ViewGroup.LayoutParams layoutParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                chartView.setLayoutParams(layoutParams);
                // The listener re-reads the weak reference when a day is picked and drops the
                // selection if the activity is gone.
                chartView.setOnDaySelectedListener(new ConnectHistoryChartView.DaySelectedListener() {
                    @Override
                    public void onSelect(ConnectHistoryContract.DayRecord day) {
                        ConnectHistoryActivity activity = activityRef.get();
                        if (activity != null) {
                            activity.presenter.onDaySelected(day);
                        }
                    }
                });
                chartView.setDayModelList(dayModels);
                // The chart's own adapter is attached only when there are day models to show.
                if (chartView.dayModelList != null && !chartView.dayModelList.isEmpty()) {
                    chartView.setAdapter(chartView.chartAdapter);
                    chartView.requestLayout();
                }

                viewHolder = new ChartViewHolder(chartView);
                break;
            case TYPE_DAY_SUMMARY:
                View summaryItem =
                        LayoutInflater.from(activity).inflate(R.layout.view_connect_history_day_summary, parent, false);
                viewHolder = new DaySummaryViewHolder(summaryItem);
                break;
            case TYPE_APP_SUMMARY: {
                // The app-summary row is built in code: an auto-resizing text view plus a 1 dp
                // divider pinned to the bottom of a RelativeLayout.
                RelativeLayout relativeLayout = new RelativeLayout(activity);

                AutoResizeTextView summaryView = new AutoResizeTextView(activity);
                ViewGroup.LayoutParams summaryParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                summaryView.setLayoutParams(summaryParams);
                relativeLayout.addView(summaryView);

                View divider = new View(activity);
                divider.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.activity_task_bg_color));
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(activity, 1.0F));
                lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                divider.setLayoutParams(lineParams);
                relativeLayout.addView(divider);

                SummaryViewHolder holder = new SummaryViewHolder(relativeLayout);
                // SummaryViewHolder does not find its text view itself, so it is assigned here
                // right after construction.
                holder.summaryView = summaryView;
                viewHolder = holder;
                break;
            }
            case TYPE_APP_LOG_RECORD:
            case TYPE_APP_LOG_TITLE:
                View appRecordItem =
                        LayoutInflater.from(activity).inflate(R.layout.view_connect_history_app_record, parent, false);
                viewHolder = new AppRecordViewHolder(appRecordItem);
                break;
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so binding follows the same position map as
        // getItemViewType.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CHART:
                // Nothing to bind, because the chart got its data in onCreateViewHolder.
                break;
            case TYPE_DAY_SUMMARY:
                DaySummaryViewHolder multiVpnHistory = (DaySummaryViewHolder) holder;
                // With no selected day, the row keeps whatever text it already has.
                if (selectedDay != null) {
                    String dateStr = selectedDay.getDateLabel();
                    multiVpnHistory.mDayTitle.setText(dateStr);
                    multiVpnHistory.mJsonDataView.setText(selectedDay.toString());
                }
                break;
            case TYPE_APP_SUMMARY: {
                // first connection record within the selected day
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedDay.getStartTime());

                // start is whatever DateUtil.getDayStart returns for the selected day's start
                // time, and end is exactly 86,400,000 ms (24 × 60 × 60 × 1000) later.
                Calendar selectedCal = DateUtil.getDayStart(calendar.getTime());
                long start = selectedCal.getTimeInMillis();
                long end = start + 24 * 60 * 60 * 1000L;

                ConnectionRecords records = ConnectionRecords.getInstance();
                ArrayList<NetworkConnectedItem> items = records.getNetworkItems(start, end);

                // Only the first item in the window is shown, as pretty-printed Gson JSON; with no
                // items the text view is left untouched.
                if (items != null && !items.isEmpty()) {
                    SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;
                    com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
                    builder.setPrettyPrinting();
                    String json = builder.create().toJson(items.get(0));
                    summaryViewHolder.summaryView.setText(json + "");
                }
            }
            break;
            // The header row reuses the record layout with literal column titles; its icon and
            // JSON view are not set.
            case TYPE_APP_LOG_TITLE: {
                AppRecordViewHolder recordViewHolder = (AppRecordViewHolder) holder;
                recordViewHolder.mDate.setText("DATE");
                recordViewHolder.mTime.setText("TIME");
                recordViewHolder.mDuration.setText("DUR.");
                recordViewHolder.mTraffic.setText("TRANS.");
            }
            break;
            case TYPE_APP_LOG_RECORD:
                // Example: with 3 records, getItemCount is 7 and position 6 gives index 2, the
                // last record. The size check skips binding for an index past the list's end.
                final int index = position - TYPE_APP_LOG_RECORD;
                if (index < appRecords.size()) {
                    AppRecordViewHolder recordViewHolder = (AppRecordViewHolder) holder;
                    ConnectHistoryContract.AppRecord record = appRecords.get(index);
                    // Date and time both use Locale.US patterns in the default time zone, so the
                    // digits stay ASCII whatever the device language.
                    recordViewHolder.mDate.setText(new SimpleDateFormat("MM/dd", Locale.US).format(new Date(record.getStartTime())));
                    // Duration is in milliseconds, and dividing by 1000 gives whole seconds. For
                    // example, 3,725,000 ms becomes 3725 s and is shown as 1:02:05.
                    recordViewHolder.mDuration.setText(DateUtils.formatElapsedTime(record.getDuration() / 1000L));
                    recordViewHolder.mTime.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(record.getStartTime())));
                    recordViewHolder.mTraffic.setText(byteCountToDisplaySize(record.getTraffic()));

                    String pkg = record.getSourceApp();
                    // A record with a null or empty source app shows this app's own icon instead.
                    if (!TextUtils.isEmpty(pkg)) {
                        Drawable icon = PackageUtils.getAppIcon(pkg);
                        recordViewHolder.mIcon.setImageDrawable(icon);
                    } else {
                        Drawable icon = PackageUtils.getAppIcon(FreeVPNApplication.getInstance().getPackageName());
                        recordViewHolder.mIcon.setImageDrawable(icon);
                    }

                    recordViewHolder.mJsonDataView.setVisibility(View.VISIBLE);
                    // The record's toString output fills the row's JSON view.
                    recordViewHolder.mJsonDataView.setText(record.toString());
                }
                break;
        }
    }

    /**
     * 0: chart view
     * 1: day summary
     * 2: app summary
     * 3: app record title
     * 4 ~ 3 + size: app record
     * Only the chart view is shown while there are no app records.
     */
    @Override
    public final int getItemCount() {
        return appRecords.isEmpty() ? 1 : appRecords.size() + 4;
    }

    @Override
    public final int getItemViewType(int position) {
        switch (position) {
            case 0:
                return TYPE_CHART;
            case 1:
                return TYPE_DAY_SUMMARY;
            case 2:
                return TYPE_APP_SUMMARY;
            case 3:
                return TYPE_APP_LOG_TITLE;
            default:
                return TYPE_APP_LOG_RECORD;
        }
    }

    /**
     * Builds the text from the integer part plus three fraction digits found by long division on
     * the remainder, then rounds half-up to two places. Example: 1100 bytes gives remainder 76 and
     * digits 0, 7 and 4, so 1.074 rounds to 1.07KB. 1536 bytes gives 1.500 and then 1.50KB.
     */
    static String byteCountToDisplaySize(long size) {
        String displaySize;
        // Negative sizes are printed as the raw number with no unit.
        if (size < 0) {
            displaySize = size + "";
        } else if (size >= 1024 * 1024 * 1024) {
            long gigaByte = 1024 * 1024 * 1024;
            long dec = size % gigaByte;
            // Each step multiplies the remainder by 10: the quotient is the next decimal digit and
            // the new remainder feeds the following step. The three digits are therefore
            // truncated, not rounded, before BigDecimal rounds the third one away; the MB and KB
            // branches do the same.
            long one = (dec * 10) % gigaByte;
            long two = (one * 10) % gigaByte;
            String origin = (size / gigaByte) + "." + ((dec * 10) / gigaByte) + "" + ((one * 10) / gigaByte) + "" +
                    ((two * 10) / gigaByte);
            BigDecimal decimal = new BigDecimal(origin);
            // Half-up applies to the truncated third digit, so 1.005 becomes 1.01 and 1.004 stays
            // 1.00.
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            displaySize = String.format("%sGB", decimal.toString());
        } else if (size >= 1024 * 1024) {
            long megaByte = 1024 * 1024;
            long dec = size % megaByte;
            long one = (dec * 10) % megaByte;
            long two = (one * 10) % megaByte;
            String origin = (size / megaByte) + "." + ((dec * 10) / megaByte) + "" + ((one * 10) / megaByte) + "" +
                    ((two * 10) / megaByte);
            BigDecimal decimal = new BigDecimal(origin);
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            displaySize = String.format("%sMB", decimal.toString());
        } else if (size >= 1024) {
            long kiloByte = 1024;
            long dec = size % kiloByte;
            long one = (dec * 10) % kiloByte;
            long two = (one * 10) % kiloByte;
            String origin = (size / kiloByte) + "." + ((dec * 10) / kiloByte) + "" + ((one * 10) / kiloByte) + "" +
                    ((two * 10) / kiloByte);
            BigDecimal decimal = new BigDecimal(origin);
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            displaySize = String.format("%sKB", decimal.toString());
        } else {
            // Below 1024 bytes there is no decimal form: zero shows as 0 KB, and 1 to 1023 bytes
            // show as < 1 KB.
            displaySize = size != 0 ? "< 1 KB" : "0 KB";
        }
        return displaySize;
    }

    /**
     * Only wraps the chart view and needs no fields, because the chart is never rebound.
     */
    private static final class ChartViewHolder extends RecyclerView.ViewHolder {

        ChartViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ButterKnife.bind fills these fields through the matching _ViewBinding class, which throws if
     * either id is missing from the inflated layout.
     */
    static class DaySummaryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.day_title)
        TextView mDayTitle;
        @BindView(R.id.json_data)
        TextView mJsonDataView;

        DaySummaryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Wraps the RelativeLayout built in code; summaryView is assigned by onCreateViewHolder, not
     * here.
     */
    private static final class SummaryViewHolder extends RecyclerView.ViewHolder {
        AutoResizeTextView summaryView;

        SummaryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for both the title row and the record rows; all six views must exist in
     * view_connect_history_app_record or binding fails.
     */
    static class AppRecordViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.app_icon)
        ImageView mIcon;

        @BindView(R.id.app_date)
        TextView mDate;
        @BindView(R.id.app_time)
        TextView mTime;
        @BindView(R.id.app_duration)
        TextView mDuration;
        @BindView(R.id.app_traffic)
        TextView mTraffic;
        @BindView(R.id.json_data)
        TextView mJsonDataView;

        AppRecordViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
