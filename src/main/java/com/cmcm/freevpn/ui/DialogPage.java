package com.cmcm.freevpn.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that the main screen shows one at a time over its tabs: the app's dialogs (through
 * AdStateHolder) are such pages. close() takes the page off the screen without asking the queue.
 */
public interface DialogPage {
    void close();

    /**
     * The queue of pages: the one on screen and those waiting, the waiting ones in show order.
     * Every read or change of the two fields holds lock. AdStateHolder.LoadingDialogManager adds,
     * shows and removes the pages; the main screen may drop pages from it directly and close them.
     */
    final class AdStateHolder {
        private static final AdStateHolder INSTANCE = new AdStateHolder();

        public final Object lock = new Object();
        public DialogPage currentPage;
        public final List<DialogPage> pendingPages = new ArrayList<DialogPage>();

        private AdStateHolder() {
        }

        public static AdStateHolder getInstance() {
            return INSTANCE;
        }

        /**
         * True when the page is on screen or waiting.
         */
        public boolean contains(DialogPage page) {
            synchronized (lock) {
                return currentPage == page || pendingPages.contains(page);
            }
        }

        /**
         * True while a page is on screen or waiting.
         */
        public boolean hasPages() {
            synchronized (lock) {
                return currentPage != null || !pendingPages.isEmpty();
            }
        }
    }
}
