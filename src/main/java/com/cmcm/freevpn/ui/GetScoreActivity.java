package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Shows the points just gained ("extra_quota") after a check-in, a credit claim, an invite reward
 * or a gift. The result is RESULT_OK however the screen is closed: the callers that start it for a
 * result go on (to the reward ad, to the main screen, to a check-in refresh) once it is seen.
 */
public class GetScoreActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_score);
        setResult(Activity.RESULT_OK);

        int quota = getIntent().getIntExtra("extra_quota", 0);
        ((TextView) findViewById(R.id.get_score_points)).setText(getString(R.string.activities_get_score_points, quota));
        findViewById(R.id.get_score_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
