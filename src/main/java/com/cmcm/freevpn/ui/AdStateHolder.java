package com.cmcm.freevpn.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cmcm.freevpn.events.ConnectEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that waits its turn in the dialog queue (DialogPage.AdStateHolder). The queue shows one
 * dialog at a time, the highest priority first, and only while nothing is loading. Inside this
 * type and its implementors the bare name AdStateHolder is the inherited DialogPage.AdStateHolder,
 * so this type is named in full there.
 */
public interface AdStateHolder extends DialogPage {
    /**
     * Higher values are shown first; equal values in the order they were asked for.
     */
    int getPriority();

    String getDialogTag();

    /**
     * Shows the dialog now that its turn has come. A dialog that fails to show removes itself.
     */
    void showPendingDialog();

    /**
     * Dismisses the dialog itself, without going through the queue.
     */
    void dismissInternal();

    @Override
    default void close() {
        dismissInternal();
    }

    final class Tags {
        public static final String INTRODUCTION = "introduction";

        private Tags() {
        }
    }

    /**
     * Runs once nothing is loading any more. It stands for a Wi-Fi result screen left with
     * "connect": the connect request goes to the connection page the way an entry intent sends
     * it (a sticky ConnectEvent, entry 3), unless that page is gone by then.
     */
    class ResultCallback {
        private final WeakReference<View> pageRef;

        public ResultCallback(View page) {
            this.pageRef = new WeakReference<View>(page);
        }

        public void onLoadingFinished() {
            if (pageRef.get() == null) {
                return;
            }
            ConnectEvent event = new ConnectEvent();
            event.entryFrom = 3;
            event.connect = true;
            EventBus.getDefault().postSticky(event);
        }
    }

    /**
     * Keeps what is loading (a connect, points being credited, an ad, the Wi-Fi test, a result
     * screen) and the dialog queue. Dialogs asked for while something loads wait until all of it
     * is done; then the waiting dialogs show one after another, and the registered callbacks run
     * once.
     */
    final class LoadingDialogManager {
        private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<ResultCallback> callbacks = new ArrayList<ResultCallback>();
        private boolean creditLoading;
        private boolean adLoading;
        private boolean loadingVisible;
        private boolean showing;
        private boolean loading;

        private final Runnable showNextTask = new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        };

        private LoadingDialogManager() {
        }

        public static LoadingDialogManager getInstance() {
            return INSTANCE;
        }

        public void setCreditLoading(boolean creditLoading) {
            synchronized (this) {
                this.creditLoading = creditLoading;
            }
            onStateChanged();
        }

        public void setAdLoading(boolean adLoading) {
            synchronized (this) {
                this.adLoading = adLoading;
            }
            onStateChanged();
        }

        public void setLoadingVisible(boolean loadingVisible) {
            synchronized (this) {
                this.loadingVisible = loadingVisible;
            }
            onStateChanged();
        }

        public void setShowing(boolean showing) {
            synchronized (this) {
                this.showing = showing;
            }
            onStateChanged();
        }

        public void setLoading(boolean loading) {
            synchronized (this) {
                this.loading = loading;
            }
            onStateChanged();
        }

        public synchronized boolean isLoading() {
            return creditLoading || adLoading || loadingVisible || showing || loading;
        }

        /**
         * The callback runs on the main thread as soon as nothing is loading, which may be at once.
         */
        public void registerCallback(ResultCallback callback) {
            synchronized (this) {
                callbacks.add(callback);
            }
            onStateChanged();
        }

        /**
         * Queues the dialog behind those of the same or a higher priority, and shows it when its
         * turn comes. A dialog already on screen or waiting is not queued twice.
         */
        public void requestShow(com.cmcm.freevpn.ui.AdStateHolder dialog) {
            DialogPage.AdStateHolder queue = DialogPage.AdStateHolder.getInstance();
            synchronized (queue.lock) {
                if (queue.currentPage == dialog || queue.pendingPages.contains(dialog)) {
                    return;
                }
                int index = 0;
                while (index < queue.pendingPages.size()
                        && priorityOf(queue.pendingPages.get(index)) >= dialog.getPriority()) {
                    index++;
                }
                queue.pendingPages.add(index, dialog);
            }
            scheduleShowNext();
        }

        /**
         * A waiting dialog leaves the queue; the dialog on screen is dismissed and the next one
         * gets its turn.
         */
        public void requestDismiss(com.cmcm.freevpn.ui.AdStateHolder dialog) {
            DialogPage.AdStateHolder queue = DialogPage.AdStateHolder.getInstance();
            boolean onScreen;
            synchronized (queue.lock) {
                queue.pendingPages.remove(dialog);
                onScreen = queue.currentPage == dialog;
            }
            if (onScreen) {
                dialog.dismissInternal();
                remove(dialog);
            }
        }

        /**
         * Forgets the dialog, on screen or waiting (it was dismissed or failed to show), and gives
         * the next one its turn.
         */
        public void remove(com.cmcm.freevpn.ui.AdStateHolder dialog) {
            DialogPage.AdStateHolder queue = DialogPage.AdStateHolder.getInstance();
            synchronized (queue.lock) {
                queue.pendingPages.remove(dialog);
                if (queue.currentPage == dialog) {
                    queue.currentPage = null;
                }
            }
            scheduleShowNext();
        }

        private static int priorityOf(DialogPage page) {
            return ((com.cmcm.freevpn.ui.AdStateHolder) page).getPriority();
        }

        private void onStateChanged() {
            if (!isLoading()) {
                List<ResultCallback> ready;
                synchronized (this) {
                    ready = new ArrayList<ResultCallback>(callbacks);
                    callbacks.clear();
                }
                for (final ResultCallback callback : ready) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadingFinished();
                        }
                    });
                }
            }
            scheduleShowNext();
        }

        private void scheduleShowNext() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showNext();
            } else {
                handler.post(showNextTask);
            }
        }

        /**
         * Runs on the main thread. Shows the first waiting dialog when none is on screen and
         * nothing is loading.
         */
        private void showNext() {
            if (isLoading()) {
                return;
            }
            DialogPage.AdStateHolder queue = DialogPage.AdStateHolder.getInstance();
            com.cmcm.freevpn.ui.AdStateHolder next;
            synchronized (queue.lock) {
                if (queue.currentPage != null || queue.pendingPages.isEmpty()) {
                    return;
                }
                next = (com.cmcm.freevpn.ui.AdStateHolder) queue.pendingPages.remove(0);
                queue.currentPage = next;
            }
            next.showPendingDialog();
        }
    }
}
