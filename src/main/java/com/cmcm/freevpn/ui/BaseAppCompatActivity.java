/*
 * Base activity for the app's screens. When immersive mode is enabled, it makes the status bar
 * translucent and sets fitsSystemWindows on the containers a subclass lists in
 * getFitsSystemWindowIds. Each setContentView and addContentView variant reapplies this after the
 * content is set, because the views must exist before they can be found. It also writes
 * is_vpn_in_foreground in onResume and onPause.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.host.FitsSystemWindowsHost;
import com.cmcm.freevpn.util.ImmersiveUtil;
import com.cmsecurity.essential.CommonExecutors;
import com.ijinshan.common.kinfoc.InfocManager;

public class BaseAppCompatActivity extends AppCompatActivity implements FitsSystemWindowsHost {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof Activity) {
            // The translucent status flag is applied in onCreate, before any content view is set.
            if (ImmersiveUtil.isImmersiveEnabled()) {
                ((Activity) this).getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // Readies the kinfoc reporter on the default CommonExecutors executor on every create.
        CommonExecutors.getDefault().execute(InfocManager::init);
    }

    @Override
    public int[] getFitsSystemWindowIds() {
        // A null return means no views get fitsSystemWindows. Subclasses override this to name
        // their root containers.
        return null;
    }

    private void applyFitsSystemWindows() {
        if (this instanceof Activity) {
            if (ImmersiveUtil.isImmersiveEnabled()) {
                int[] requiredIds = getFitsSystemWindowIds();
                View view;
                if (requiredIds != null) {
                    // Each id that is found must belong to a ViewGroup, or the cast below throws
                    // ClassCastException. Ids that are not present in the layout are skipped.
                    for (Integer requiredId : requiredIds) {
                        view = ((Activity) this).findViewById(requiredId);
                        if (view != null) {
                            ((ViewGroup) view).setFitsSystemWindows(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyFitsSystemWindows();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyFitsSystemWindows();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyFitsSystemWindows();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        applyFitsSystemWindows();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // no super call here: instance state is not saved
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only between onResume and onPause of an activity derived from this one.
        PrefManager.getInstance().putBoolean("is_vpn_in_foreground", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on each pause, so the flag turns false when one such activity pauses and turns
        // true again when the next one resumes.
        PrefManager.getInstance().putBoolean("is_vpn_in_foreground", false);
    }
}
