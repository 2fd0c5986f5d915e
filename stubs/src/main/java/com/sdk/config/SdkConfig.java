/*
 * Stand-in for the maker's com.sdk.config.SdkConfig, which no registry serves: isEventLoggingEnabled() answers from
 * the Java system property "sdk_config.event_logging_enabled" (the "<section>.<key>" naming of the essential SDK's
 * RemoteConfig), false unless it is set to true.
 */
package com.sdk.config;

public final class SdkConfig {

    private SdkConfig() {
    }

    public static boolean isEventLoggingEnabled() {
        return "true".equalsIgnoreCase(System.getProperty("sdk_config.event_logging_enabled", "false").trim());
    }
}
