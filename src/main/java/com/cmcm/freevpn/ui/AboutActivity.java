/*
 * Builds the about screen from three parts: a title bar whose back button finishes the activity, a
 * version line filled from the installed package, and two rows. Each row hands a view intent for
 * one of the fixed pages to ActivityLauncher. The static getters let other screens open the same
 * pages without needing an instance of this activity.
 */
package com.cmcm.freevpn.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;
import com.cmcm.freevpn.util.ActivityLauncher;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Drawer item 8: the app's version and the links to the terms of use and the privacy policy. The
 * static URLs are also what the intro's policy text and drawer item 7 open.
 */
public class AboutActivity extends BaseAppCompatActivity {
    private static final String TERMS_URL = "https://www.vpnservice.example/terms.html";
    private static final String PRIVACY_URL = "https://www.vpnservice.example/privacy.html";

    public static String getTermsUrl() {
        return TERMS_URL;
    }

    public static String getPrivacyUrl() {
        return PRIVACY_URL;
    }

    /**
     * The drawer's name for the same page as getPrivacyUrl.
     */
    public static String getPrivacyPolicyUrl() {
        // Delegating ties this getter to getPrivacyUrl, so changing PRIVACY_URL changes what both
        // return.
        return getPrivacyUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleBarBuilder.create((TitleBar) findViewById(R.id.title_bar))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.gen_primary_color))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle(R.string.activities_about_title);

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.activities_about_version, getVersionName()));
        findViewById(R.id.about_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through the static getter means this row and every other caller of it open
                // the same page.
                openUrl(getTermsUrl());
            }
        });
        findViewById(R.id.about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy row uses getPrivacyUrl, the same value that getPrivacyPolicyUrl
                // returns.
                openUrl(getPrivacyUrl());
            }
        });
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{
                R.id.title_bar,
        };
    }

    /**
     * The versionName of the installed package; empty when the package manager does not know it.
     */
    private String getVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A package may declare no versionName, so null is turned into an empty string before
            // formatting; otherwise the version line would read "null".
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void openUrl(String url) {
        // ACTION_VIEW with the parsed URL asks the system for any app that can view the page;
        // starting it is left to ActivityLauncher.
        ActivityLauncher.start(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
