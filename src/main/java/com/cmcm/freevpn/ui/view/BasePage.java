/*
 * Lays out a page as a FrameLayout whose content is inflated from getLayoutId() only when first
 * needed, with bindViews() run right after. The inflated flag gates the resume, pause, destroy,
 * dispatchNewIntent, resumeRefresh and hide wrappers, so subclass hooks run only once the views
 * exist; before that those calls are dropped. show() is the usual way in, because it inflates on
 * first use.
 */
package com.cmcm.freevpn.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.cmcm.freevpn.ui.host.PagerHostControl;

import free.vpn.usa.unlock.proxy.leopard.R;

public abstract class BasePage extends FrameLayout {
    private static final String TAG = BasePage.class.getSimpleName();
    public boolean inflated;

    protected PagerHostControl pagerHostControl;

    public BasePage(Context context) {
        super(context);
        this.inflated = false;
    }

    public final void show() {
        if (!this.inflated) {
            ensureInflated();
            // Runs only on the first show, right after inflation, so a freshly inflated page gets
            // onPause() before its first onShown(); later shows go straight to onShown().
            pause();
        }
        onShown();
    }

    public final void hide() {
        if (this.inflated) {
            onHidden();
        }
    }

    public final void ensureInflated() {
        if (!this.inflated) {
            // Inflates into this view itself, so the layout becomes a child of the page;
            // bindViews() must follow because the views it looks up exist only from here on.
            inflate(getContext(), getLayoutId(), this);
            bindViews();
            this.inflated = true;
        }
    }

    protected abstract void bindViews();

    public abstract int getLayoutId();

    public void onAttach() {
    }

    public void setPagerHostControl(PagerHostControl pagerHostControl) {
        this.pagerHostControl = pagerHostControl;
    }

    public void setActivity(Activity activity) {
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    public boolean canGoBack() {
        return false;
    }

    public int getIndex() {
        try {
            // A missing tag unboxes null and throws NullPointerException, and a non-Integer tag
            // throws ClassCastException; both are caught and give -1.
            return (Integer) getTag(R.id.tag_for_page_index);
        } catch (Exception e) {
            return -1;
        }
    }

    public void onReleased() {
    }

    public final void dispatchNewIntent(Intent intent) {
        if (this.inflated) {
            onNewIntent(intent);
        }
    }

    public final void resume() {
        if (this.inflated) {
            onResume();
        }
    }

    public final void pause() {
        if (this.inflated) {
            onPause();
        }
    }

    public final void destroy() {
        if (this.inflated) {
            onDestroy();
        }
    }

    public final void resumeRefresh() {
        if (this.inflated) {
            onAttach();
        }
    }

    public void cancelRefresh() {
    }

    public void onPageStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDetach() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Bitmap getVpnProfileImage() {
        return null;
    }
}
