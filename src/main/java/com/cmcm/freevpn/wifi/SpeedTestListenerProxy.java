/*
 * Forwards each speed-test callback to a delegate listener, and drops the callback when no
 * delegate is set. The delegate field is written and read only inside blocks synchronized on this
 * object. Each callback copies the delegate into a local once and then calls it, so a concurrent
 * release() cannot null the reference between the check and the call. release() destroys the page,
 * clears the delegate under the lock, and then drops the page and view references.
 */
package com.cmcm.freevpn.wifi;

import com.cmcm.freevpn.speedtest.api.SpeedTestListener;
import com.cmcm.freevpn.speedtest.ui.WifiSpeedTestPage;

/**
 * Forwards {@linkplain com.cmcm.freevpn.speedtest.api.SpeedTestListener} callbacks to the current delegate, if one is set.
 */
public final class SpeedTestListenerProxy implements SpeedTestListener {
    /**
     * Package-visible and guarded by this object's monitor; null means every callback is silently
     * ignored.
     */
    SpeedTestListener delegate = null;

    WifiSpeedTestPage page;

    WifiSpeedTestView view;

    /**
     * Only the view is supplied here; page and delegate start as null.
     */
    public SpeedTestListenerProxy(WifiSpeedTestView uiView) {
        this.view = uiView;
    }

    /**
     * The page must already be set when this runs, because destroy() is called on it without a
     * null check. After the delegate is cleared, any callback still arriving on another thread
     * finds null and does nothing.
     */
    public final void release() {
        page.destroy();
        synchronized (this) {
            delegate = null;
        }
        page = null;
        view = null;
    }

    /**
     * Reads under the same lock that release() uses, so a callback sees either the old delegate or
     * null, never a half-updated state.
     */
    private SpeedTestListener getDelegate() {
        synchronized (this) {
            return delegate;
        }
    }

    @Override
    public final void onPrepare() {
        // Every callback below follows this pattern: take one snapshot of the delegate, then
        // forward only if it is non-null.
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onPrepare();
        }
    }

    @Override
    public final void onStart() {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public final void onDownloadStart() {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onDownloadStart();
        }
    }

    @Override
    public final void onPingResult(int ping) {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onPingResult(ping);
        }
    }

    @Override
    public final void onDownloadFinish() {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onDownloadFinish();
        }
    }

    @Override
    public final void onUploadStart() {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onUploadStart();
        }
    }

    @Override
    public final void onUploadFinish() {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onUploadFinish();
        }
    }

    @Override
    public final void onDownloadProgress(float speed, float progress) {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onDownloadProgress(speed, progress);
        }
    }

    @Override
    public final void onCancel() {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onCancel();
        }
    }

    @Override
    public final void onUploadProgress(float speed, float progress) {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onUploadProgress(speed, progress);
        }
    }

    @Override
    public final void onRealTimeSpeed(float speed) {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onRealTimeSpeed(speed);
        }
    }

    @Override
    public final void onTimeout() {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            delegate.onTimeout();
        }
    }

    @Override
    public final void onTestFinished(boolean result, int connectionType,
                            int errorCode) {
        SpeedTestListener delegate = getDelegate();
        if (delegate != null) {
            // The result flag, connection type and error code are passed through unchanged; no
            // callback here interprets its arguments.
            delegate.onTestFinished(result, connectionType, errorCode);
        }
    }
}
