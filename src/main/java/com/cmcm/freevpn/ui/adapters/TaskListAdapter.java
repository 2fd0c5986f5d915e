/*
 * Lists four point-earning tasks in fixed order, daily check-in, invite friends, tap to get points
 * and watch a video, and binds each row's icon, title and action button from stored preferences
 * and reward ad state. The tasks are built once in the constructor; each getView rereads the
 * preferences, so the button text and enabled state follow current values. Two LiveData observers
 * tied to the given lifecycle owner redraw the list whenever the rewarded ad or boost data
 * changes. Per-task flags in TaskItem carry state between binds, such as whether the check-in red
 * dot has already faded in.
 */
package com.cmcm.freevpn.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.freevpn.advertise.provider.RewardAdState;
import com.cmcm.freevpn.events.Duration;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.util.DailySignInHelper;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    private static final String TAG = TaskListAdapter.class.getSimpleName();
    /**
     * Set from outside; while false the check-in red dot is never shown.
     */
    public boolean animateRedDot = false;
    private List<TaskItem> tasks = new ArrayList<>();
    private Context context = null;

    public TaskListAdapter(Context context, android.arch.lifecycle.LifecycleOwner lifecycleOwner) {

        this.context = context;
        // A score of 0, which is also the value when the preference is missing, leaves the
        // placeholder "+00"; a score of 20 gives "+20".
        String inviteText = "+00";
        if (PrefManager.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0) != 0) {
            inviteText = "+" + PrefManager.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0);
        }

        tasks.add(new TaskItem(TaskItem.TYPE_CHECKIN, R.string.iconfont_icon_daily_checkin, R.drawable.task_item_circle_bg_yellow, this.context.getResources().getString(R.string.vpn_pointpage_check_in), this.context.getResources().getString(R.string.vpn_pointpage_button_check_in)));
        tasks.add(new TaskItem(TaskItem.TYPE_INVITE_FRIENDS, R.string.iconfont_icon_invite_friends, R.drawable.task_item_circle_bg_green, this.context.getResources().getString(R.string.vpn_pointpage_invite_friends), inviteText));

        String tapText = "+00";
        if (PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0) != 0) {
            tapText = "+" + PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0);
        }
        tasks.add(new TaskItem(TaskItem.TYPE_TAP_TO_GET, R.string.iconfont_icon_tap_to_get, R.drawable.task_item_circle_bg_green, this.context.getResources().getString(R.string.vpn_pointpage_tap_to_get_points), tapText));
        // The video reward text is twice the tap score, e.g. a score of 5 gives "+10": the
        // multiplication binds before string concatenation, so it is not "+52".
        String videoText = tapText;
        if (PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0) != 0) {
            videoText = "+" + PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0) * 2;
        }
        tasks.add(new TaskItem(TaskItem.TYPE_WATCH_VIDEO, R.string.iconfont_icon_video_ad, R.drawable.task_item_circle_bg_green, this.context.getResources().getString(R.string.vpn_pointpage_watch_video_get_points), videoText));

        // LiveData only delivers to these observers while the owner is active and drops them when
        // it is destroyed.
        RewardAdState.INSTANCE.getRewardedAdLiveData().observe(lifecycleOwner, new android.arch.lifecycle.Observer() {
            @Override
            public final void onChanged(Object value) {
                notifyDataSetChanged();
            }
        });
        RewardAdState.INSTANCE.getBoostLiveData().observe(lifecycleOwner, new android.arch.lifecycle.Observer() {
            @Override
            public final void onChanged(Object value) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    public final TaskItem getTask(int Position) {
        return tasks.get(Position);
    }

    /**
     * Ids are positions, which stay stable because the task list is only filled in the
     * constructor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TaskItem taskItem = tasks.get(position);
        TaskHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.task_item_layout, parent, false);

            holder = new TaskHolder();
            holder.icon = (TextView) view.findViewById(R.id.task_icon);
            holder.title = (TextView) view.findViewById(R.id.task_title);
            holder.actionButton = (TextView) view.findViewById(R.id.task_action_btn);
            holder.redDot = view.findViewById(R.id.red_point_view);
            view.setTag(holder);
        } else {
            holder = (TaskHolder) view.getTag();
        }

        holder.icon.setText(taskItem.iconRes);
        holder.icon.setBackgroundResource(taskItem.iconBgRes);
        holder.title.setText(taskItem.title);
        // The red dot is hidden first so only the check-in case can show it on this bind.
        holder.redDot.setVisibility(View.GONE);
        switch (taskItem.type) {
            case TaskItem.TYPE_CHECKIN:
                holder.actionButton.setEnabled(true);
                holder.actionButton.setText(this.context.getResources().getString(R.string.vpn_pointpage_button_check_in));
                // Signing in today resets redDotShown, so on a later day without sign-in the dot
                // fades in again over 500 ms; after that first fade, binds show it without
                // animation.
                if (DailySignInHelper.isSignedInToday()) {
                    taskItem.redDotShown = false;
                } else {
                    if (animateRedDot) {
                        if (!taskItem.redDotShown) {
                            taskItem.redDotShown = true;
                            holder.redDot.setVisibility(View.VISIBLE);
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                            alphaAnimation.setDuration(500L);
                            holder.redDot.setAnimation(alphaAnimation);
                            alphaAnimation.startNow();
                        } else {
                            holder.redDot.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case TaskItem.TYPE_INVITE_FRIENDS:
                // The invite button shows the current score, e.g. "+20"; while the task is
                // counting down it is disabled unless the INVITE_FRIEND_BTN preference, which
                // defaults to true, re-enables it and clears the countdown.
                holder.actionButton.setText(String.format("+%s", String.valueOf(PrefManager.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0))));
                if (taskItem.countingDown) {
                    holder.actionButton.setEnabled(false);

                    boolean btnState = PrefManager.getInstance().getBoolean("INVITE_FRIEND_BTN", true);
                    if (btnState) {
                        holder.actionButton.setEnabled(btnState);
                        taskItem.countingDown = !btnState;
                    }
                }
                break;
            case TaskItem.TYPE_TAP_TO_GET:
                holder.title.setText(R.string.vpn_pointpage_tap_to_get_points);
                holder.actionButton.setBackgroundResource(R.drawable.task_item_btn_circle_bg_selector);
                holder.actionButton.setText(String.format("+%s", String.valueOf(PrefManager.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0))));
                // A non-zero COUNT_DOWN_TIME replaces the score with seconds, e.g. 30 shows "30
                // s", and keeps the button disabled until the value is 0 on a later redraw.
                if (PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0) != 0) {
                    holder.actionButton.setText(String.format("%s s", String.valueOf(PrefManager.getInstance().getInt("COUNT_DOWN_TIME", 0))));
                    holder.actionButton.setEnabled(false);
                    taskItem.countingDown = true;
                } else {
                    holder.actionButton.setEnabled(true);
                    taskItem.countingDown = false;
                }
                break;
            case TaskItem.TYPE_WATCH_VIDEO:
                holder.title.setText(R.string.vpn_pointpage_watch_video_get_points);
                holder.actionButton.setBackgroundResource(R.drawable.task_item_btn_red_circle_bg_selector);
                // Shows the short-to-long reward range, e.g. amounts 10 and 30 give "+10~30"; if
                // no rewarded ad is ready the prepare text replaces it and the button is disabled.
                holder.actionButton.setText(String.format("+%s~%s",
                        String.valueOf(RewardAdState.INSTANCE.getRewardAmount(Duration.SHORT)),
                        String.valueOf(RewardAdState.INSTANCE.getRewardAmount(Duration.LONG))));
                if (!RewardAdState.INSTANCE.isRewardedAdReady()) {
                    holder.actionButton.setText(R.string.vpn_pointpage_video_btn_prepare);
                    holder.actionButton.setEnabled(false);
                    taskItem.countingDown = true;
                } else {
                    holder.actionButton.setEnabled(true);
                    taskItem.countingDown = false;
                }

                break;
        }
        return view;
    }

    /**
     * Inner, non-static class, so each item is tied to the adapter instance that created it; type
     * selects the binding branch in getView, and redDotShown and countingDown are rewritten there
     * on binds.
     */
    public final class TaskItem {
        public static final int TYPE_CHECKIN = 0;
        public static final int TYPE_INVITE_FRIENDS = 1;
        public static final int TYPE_TAP_TO_GET = 2;
        public static final int TYPE_WATCH_VIDEO = 3;
        public int type;
        public int iconRes;
        public int iconBgRes;
        public String title;
        /**
         * Stored from the constructor's last argument, such as "+00" or "+10"; getView sets button
         * text from preferences instead.
         */
        public String subtitle;
        public boolean redDotShown = false;
        public boolean countingDown = false;

        public TaskItem(int type, int iconRes, int iconBgRes, String title, String subtitle) {
            this.type = type;
            this.iconRes = iconRes;
            this.iconBgRes = iconBgRes;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    private static final class TaskHolder {
        TextView icon;
        TextView title;
        TextView actionButton;
        View redDot;
    }
}
