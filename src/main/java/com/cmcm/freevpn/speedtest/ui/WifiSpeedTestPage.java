/*
 * Runs a network speed test on its own daemon thread and passes each phase to a SpeedTestListener,
 * and the first measured speed to a SpeedTestUi. start moves status from idle to running and
 * launches runTest, which pings, downloads and uploads in turn. The test leaves running just once,
 * by destroy or end, whichever takes the lock first; the other then does nothing. Every listener
 * call made during the test first checks running() under the object's lock, so after a stop the
 * worker sends no more callbacks and returns at its next check.
 */
package com.cmcm.freevpn.speedtest.ui;

import com.cmcm.freevpn.speedtest.api.SpeedTestListener;
import com.cmcm.freevpn.speedtest.api.SpeedTestUi;
import com.cmcm.freevpn.speedtest.core.SpeedTestInit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One speed test against the server SpeedTestInit names: a ping (the quickest of three empty
 * requests), a download and an upload, each phase ending when its bytes are through or after
 * PHASE_MILLIS. Everything is reported to the listener from the test's own thread.
 */
public final class WifiSpeedTestPage {
    /**
     * Status only goes from idle to running and then to finished, stopped or failed; no path
     * returns to idle, so one page runs at most one test.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_STOPPED = 3;
    public static final int STATUS_FAILED = 4;

    /**
     * Applies to both connecting and each read; a wait past it throws SocketTimeoutException,
     * which runTest reports as onTimeout.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    private static final long PHASE_MILLIS = 10000L;
    /**
     * Progress is reported at most once per 100 ms during a phase, plus one final report at the
     * phase's end.
     */
    private static final long REPORT_MILLIS = 100L;
    private static final int CHUNK = 16 * 1024;

    private SpeedTestUi ui;
    private int networkType;
    private volatile SpeedTestListener listener;
    private volatile int status = STATUS_IDLE;
    private Thread worker;
    private boolean firstSpeedShown = false;

    public WifiSpeedTestPage(SpeedTestUi ui, int networkType) {
        this.ui = ui;
        this.networkType = networkType;
    }

    /**
     * Starts the test once. The VPN's current speeds (-1 while it is not connected) are not needed:
     * the test measures the path itself, through the tunnel when one is up.
     */
    public synchronized void start(int networkType, SpeedTestListener listener, float vpnDownloadSpeed, float vpnUploadSpeed) {
        // A second call, or a call after the test ended, returns silently, and its listener hears
        // nothing.
        if (status != STATUS_IDLE) {
            return;
        }
        this.networkType = networkType;
        this.listener = listener;
        status = STATUS_RUNNING;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runTest();
            }
        }, "WifiSpeedTest");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * A test still running ends here as stopped: the listener hears onCancel and
     * onTestFinished(true, type, STATUS_STOPPED) before this returns, and nothing after.
     */
    public void destroy() {
        SpeedTestListener l;
        // Listener and ui are cleared under the lock before status changes, so running() gives
        // null from then on and the worker stops calling out; the saved listener is then told
        // outside the lock.
        synchronized (this) {
            l = listener;
            listener = null;
            ui = null;
            // A test that has already finished or failed sends nothing more, though its listener
            // is still dropped.
            if (status != STATUS_RUNNING) {
                return;
            }
            status = STATUS_STOPPED;
            if (worker != null) {
                worker.interrupt();
            }
        }
        if (l != null) {
            l.onCancel();
            l.onTestFinished(true, networkType, STATUS_STOPPED);
        }
    }

    private void runTest() {
        try {
            SpeedTestListener l;
            // Each group of callbacks is made under the lock after the running() check, so a
            // destroy can't slip a cancel between, say, onPingResult and onStart.
            synchronized (this) {
                l = running();
                if (l == null) {
                    return;
                }
                l.onPrepare();
            }
            String url = SpeedTestInit.getDataUrl();
            int ping = measurePing(url);
            synchronized (this) {
                if ((l = running()) == null) {
                    return;
                }
                l.onPingResult(ping);
                l.onStart();
                l.onDownloadStart();
            }
            download(url, SpeedTestInit.getDownloadBytes());
            synchronized (this) {
                if ((l = running()) == null) {
                    return;
                }
                l.onDownloadFinish();
                l.onUploadStart();
            }
            upload(url, SpeedTestInit.getUploadBytes());
            synchronized (this) {
                if ((l = running()) == null) {
                    return;
                }
                l.onUploadFinish();
            }
            end(true, STATUS_FINISHED);
        } catch (SocketTimeoutException e) {
            synchronized (this) {
                SpeedTestListener l = running();
                if (l != null) {
                    l.onTimeout();
                }
            }
            end(false, STATUS_FAILED);
        } catch (IOException e) {
            // Any other I/O failure, such as a status other than 200, ends the test as failed
            // without onTimeout.
            end(false, STATUS_FAILED);
        }
    }

    /**
     * The listener while the test runs, null once it was stopped.
     */
    private SpeedTestListener running() {
        return status == STATUS_RUNNING ? listener : null;
    }

    private void end(boolean success, int endStatus) {
        SpeedTestListener l;
        synchronized (this) {
            // If destroy already set STOPPED, it has sent the final callbacks itself, so nothing
            // is sent here.
            if (status != STATUS_RUNNING) {
                return;
            }
            status = endStatus;
            l = listener;
        }
        if (l != null) {
            l.onTestFinished(success, networkType, endStatus);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setUseCaches(false);
        return connection;
    }

    private static int measurePing(String url) throws IOException {
        long best = Long.MAX_VALUE;
        // Each of the three requests times connect plus response, and the quickest one counts,
        // e.g. 80, 45 and 52 ms give 45; the nanoseconds are cut to whole milliseconds.
        for (int i = 0; i < 3; i++) {
            long begin = System.nanoTime();
            HttpURLConnection connection = open(url + "?bytes=0");
            try {
                checkOk(connection);
            } finally {
                connection.disconnect();
            }
            best = Math.min(best, System.nanoTime() - begin);
        }
        return (int) (best / 1000000L);
    }

    private static void checkOk(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("speed test server answered " + code);
        }
    }

    private void download(String url, int total) throws IOException {
        HttpURLConnection connection = open(url + "?bytes=" + total);
        try {
            checkOk(connection);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[CHUNK];
            long begin = System.currentTimeMillis();
            long lastReport = begin;
            long done = 0;
            int read;
            // running() is checked before every read, so a stop ends the loop after at most one
            // more read.
            while (running() != null && (read = in.read(buffer)) != -1) {
                done += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= REPORT_MILLIS) {
                    lastReport = now;
                    reportProgress(true, done, total, now - begin);
                }
                // The time limit is checked after a read, so the phase can run one read past
                // PHASE_MILLIS.
                if (now - begin >= PHASE_MILLIS) {
                    break;
                }
            }
            // The final report covers every byte read, even when the last periodic report came
            // less than 100 ms earlier.
            reportProgress(true, done, total, System.currentTimeMillis() - begin);
        } finally {
            connection.disconnect();
        }
    }

    private void upload(String url, int total) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Chunked streaming sends the body as it is written instead of holding it in memory
            // until the end.
            connection.setChunkedStreamingMode(CHUNK);
            byte[] buffer = new byte[CHUNK];
            long begin = System.currentTimeMillis();
            long lastReport = begin;
            long done = 0;
            OutputStream out = connection.getOutputStream();
            while (running() != null && done < total && System.currentTimeMillis() - begin < PHASE_MILLIS) {
                // The last chunk is trimmed to what is left, e.g. a total of 40,000 is sent as
                // 16,384, 16,384 and 7,232.
                int size = (int) Math.min(buffer.length, total - done);
                out.write(buffer, 0, size);
                done += size;
                long now = System.currentTimeMillis();
                if (now - lastReport >= REPORT_MILLIS) {
                    lastReport = now;
                    reportProgress(false, done, total, now - begin);
                }
            }
            // Closing ends the request body, so the server can answer before checkOk reads its
            // status.
            out.close();
            // The phase ends when the server has taken every byte and answered.
            checkOk(connection);
            reportProgress(false, done, total, System.currentTimeMillis() - begin);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Speed in bytes per second over the phase so far, e.g. 2,000,000 bytes in 1000 ms gives
     * 2,000,000; the real-time speed is that in Mbit/s (bytes x 8 / 2^20), e.g. 15.26.
     */
    private synchronized void reportProgress(boolean download, long done, long total, long elapsedMillis) {
        SpeedTestListener l = running();
        if (l == null) {
            return;
        }
        // Elapsed time is held to at least 1 ms so a report at 0 ms does not divide by zero.
        float speed = done * 1000f / Math.max(1L, elapsedMillis);
        // A total of 0 counts as complete; otherwise e.g. 4,194,304 of 8,388,608 bytes gives 0.5,
        // capped at 1.
        float progress = total > 0 ? Math.min(1f, (float) done / total) : 1f;
        if (download) {
            l.onDownloadProgress(speed, progress);
        } else {
            l.onUploadProgress(speed, progress);
        }
        l.onRealTimeSpeed(speed * 8f / 1048576f);
        SpeedTestUi speedTestUi = ui;
        // Called once per page, on the first progress report of either phase.
        if (!firstSpeedShown && speedTestUi != null) {
            firstSpeedShown = true;
            speedTestUi.onFirstSpeed();
        }
    }
}
