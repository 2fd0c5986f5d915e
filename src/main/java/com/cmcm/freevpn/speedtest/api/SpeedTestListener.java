package com.cmcm.freevpn.speedtest.api;

/**
 * What a running speed test reports, in this order: onPrepare, onPingResult, onStart, the download
 * (onDownloadStart, onDownloadProgress..., onDownloadFinish), the upload (onUploadStart,
 * onUploadProgress..., onUploadFinish), then onTestFinished. onTimeout comes before a timed-out
 * test's onTestFinished, and onCancel when the test is stopped before its end. Speeds in progress
 * reports are bytes per second, progress is 0..1 of the phase; onRealTimeSpeed is in Mbit/s.
 */
public interface SpeedTestListener {
    void onPrepare();

    void onStart();

    void onDownloadStart();

    void onDownloadProgress(float speed, float progress);

    void onDownloadFinish();

    void onUploadStart();

    void onUploadProgress(float speed, float progress);

    void onUploadFinish();

    void onPingResult(int ping);

    void onRealTimeSpeed(float speed);

    /**
     * errorCode is the page's status at the end, e.g. WifiSpeedTestPage.STATUS_STOPPED.
     */
    void onTestFinished(boolean result, int connectionType, int errorCode);

    void onCancel();

    void onTimeout();
}
