/*
 * Stand-in for the essential SDK's host app-info callback, which no registry serves: the members the host app
 * implements. EssentialCallbacks.start() asks useHostCallbackInProcess() and calls onFirstLaunch() on the first
 * start of each day.
 */
package com.cmsecurity.essential.callback;

public interface AppInfoProvider {
    boolean useHostCallbackInProcess();

    String getProcessSuffix();

    String getTagId();

    String getChannelId();

    void onFirstLaunch();
}
