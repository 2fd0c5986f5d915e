/*
 * Passes finished sessions from any thread to one daemon worker, which takes them in arrival order
 * and logs each one's Firebase disconnect event from its reason code. The worker starts when
 * INSTANCE is created; enqueue only offers to the queue and never waits for the log.
 */
package com.cmcm.freevpn.analytics.report;

import com.cmcm.freevpn.analytics.Analytics;
import com.cmcm.freevpn.analytics.DisconnectReason;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps finished sessions until their Firebase disconnect_* event is sent, which a worker thread does in
 * the order they came.
 */
public final class ReportQueue {
    public static final ReportQueue INSTANCE = new ReportQueue();

    private final LinkedBlockingQueue<DisconnectLog> pending = new LinkedBlockingQueue<>();

    private ReportQueue() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    DisconnectLog log;
                    try {
                        // take blocks until a session is queued.
                        log = pending.take();
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker, and sessions still queued stay unlogged.
                        return;
                    }
                    Analytics.INSTANCE.logDisconnect(new DisconnectReason(log.reason));
                }
            }
        }, "ReportQueue");
        // As a daemon, the worker never keeps the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    public void enqueue(DisconnectLog log) {
        pending.offer(log);
    }
}
