package com.cmcm.freevpn.ui.host;

/**
 * The screen that hosts the pages of a ViewPager, as the pages see it. index is the page's own
 * index, so a page can act only while it is the one shown.
 */
public interface PagerHostControl {
    boolean isCurrentPage(int index);

    void setCurrentPage(int index);

    /**
     * Allows or blocks swiping between pages and the tabs, when index is the current page.
     */
    void setPagingEnabled(boolean enabled, int index);

    /**
     * Shows or hides the host's loading overlay, when index is the current page.
     */
    void showPageLoading(boolean showLoading, int index);

    /**
     * Goes back to the first page.
     */
    default void showHomePage() {
        setCurrentPage(0);
    }
}
