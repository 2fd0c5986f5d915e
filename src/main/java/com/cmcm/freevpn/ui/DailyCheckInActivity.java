package com.cmcm.freevpn.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.events.AppEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;
import com.cmcm.freevpn.util.DailySignInHelper;

import de.greenrobot.event.EventBus;
import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * The check-in row of the points page. It shows how many days in a row the user checked in and
 * whether today is done; its button runs the same check-in as the launch dialog (server check-in,
 * then an ad and the score screen), with ad type 3. The texts follow the stored user info, which
 * the check-in refreshes.
 */
public class DailyCheckInActivity extends BaseAppCompatActivity {
    private TextView daysText;
    private TextView stateText;
    private View checkInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_check_in);
        TitleBarBuilder.create((TitleBar) findViewById(R.id.title_bar))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.gen_primary_color))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle(R.string.activities_check_in_title);

        daysText = (TextView) findViewById(R.id.consecutive_check_in_text_view);
        stateText = (TextView) findViewById(R.id.check_in_state_text);
        checkInButton = findViewById(R.id.check_in_btn);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DailySignInHelper(DailyCheckInActivity.this).checkDailySignIn(3);
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{
                R.id.title_bar,
        };
    }

    /**
     * The check-in posts these once it has stored the award time and the refreshed user info.
     */
    public void onEventMainThread(AppEvent event) {
        if ("event_update_quota".equals(event.name) || "event_local_user_info_updated".equals(event.name)) {
            refresh();
        }
    }

    private void refresh() {
        UserInfo userInfo = PrefManager.getInstance().getUserInfo();
        int days = userInfo != null ? userInfo.getSigninDays() : 0;
        daysText.setText(getResources().getQuantityString(R.plurals.vpn_check_in_day_count, days, days));
        boolean done = DailySignInHelper.isSignedInToday();
        stateText.setText(done ? R.string.activities_check_in_done : R.string.activities_check_in_pending);
        checkInButton.setEnabled(!done);
        checkInButton.setAlpha(done ? 0.5f : 1.0f);
    }
}
