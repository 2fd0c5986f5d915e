/*
 * Stand-in for the essential SDK's host log-setup callback, which no registry serves: EssentialCallbacks.init()
 * calls initLog().
 */
package com.cmsecurity.essential.callback;

public interface LogInitializer {
    void initLog();
}
