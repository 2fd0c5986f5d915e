package com.cmcm.freevpn;

import android.content.Intent;
import android.widget.TextView;

import com.cmcm.freevpn.pref.PrefManager;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * The start (README): runs the server replacement and the app under Robolectric as a person starts it (the
 * application from the manifest, the launcher activity, the services the app starts or binds), waits for the main
 * screen to load, and writes a screenshot of it to target/screenshots/main-screen.png, whose path it prints.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("server replacement at " + AppHost.server().getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        AppHost.withoutPlayServices();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivityPagerSlidingTab activity =
                Robolectric.buildActivity(MainActivityPagerSlidingTab.class, launch).setup().get();
        AppHost.waitFor(() -> PrefManager.getInstance().getUserInfo() != null
                && ((TextView) activity.findViewById(R.id.start_profile)).getText().length() > 0, 30000);
        AppHost.waitFor(() -> true, 0);

        File file = AppHost.screenshot(activity, "main-screen");
        System.out.println("screenshot: " + file);
    }
}
