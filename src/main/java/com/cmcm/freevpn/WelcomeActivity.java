package com.cmcm.freevpn;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.analytics.PageViewReporter;
import com.cmcm.freevpn.feature.FeatureTracker;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.AboutActivity;
import com.cmcm.freevpn.ui.BaseAppCompatActivity;
import com.cmcm.freevpn.ui.adapters.IntroPagerAdapter;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.LinkedList;

import me.relex.circleindicator.CircleIndicator;

/**
 * The first-run intro the main screen opens while "vpn_intro_visited" is false: the intro pages,
 * a start button and the agreement to the terms and the privacy policy. Like the intro dialog it
 * reports each page seen once, and the page it is left from with 2 (start button) or 4 (back).
 */
public class WelcomeActivity extends BaseAppCompatActivity {
    private IntroPagerAdapter adapter;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Marked as soon as the intro shows, as IntroductionRunnable does, so the main screen
        // does not open it again however it is left.
        PrefManager.getInstance().putBoolean("vpn_intro_visited", true);
        FeatureTracker.track(1);

        LinkedList<Integer> pages = new LinkedList<Integer>();
        // The same channel as in IntroductionDialog starts with page 4.
        if ("37213795".equals(PrefManager.getInstance().getChannelId())) {
            pages.add(4);
        }
        pages.add(1);
        pages.add(2);
        pages.add(3);

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new IntroPagerAdapter(this, pages);
        pager.setAdapter(adapter);
        ((CircleIndicator) findViewById(R.id.indicator)).setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                adapter.loadPage(position);
            }
        });

        findViewById(R.id.get_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportLeave((byte) 2);
                finish();
            }
        });

        TextView aboutPolicy = (TextView) findViewById(R.id.about_policy);
        aboutPolicy.setText(Html.fromHtml(getString(R.string.vpn_policy_agree,
                AboutActivity.getTermsUrl(), AboutActivity.getPrivacyUrl())));
        aboutPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        aboutPolicy.setHighlightColor(Color.TRANSPARENT);
        aboutPolicy.setLinkTextColor(Color.WHITE);
        DensityUtils.removeUnderline(aboutPolicy);
    }

    @Override
    public void onBackPressed() {
        reportLeave((byte) 4);
        super.onBackPressed();
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{
                R.id.welcome_root,
        };
    }

    private void reportLeave(byte action) {
        new PageViewReporter(adapter.getPageCode(currentPage), action).send();
    }
}
