package com.cmcm.freevpn.config;

import com.cmsecurity.essential.config.RemoteConfig;

/**
 * The cloud's switch for the usage prompt shown after a connection.
 */
public final class PromptConfig {
    private PromptConfig() {
    }

    /**
     * True when cm_vpn/usage_prompt_enabled is off; the prompt is on by default.
     */
    public static boolean isDisabled() {
        return !RemoteConfig.getBoolean("cm_vpn", "usage_prompt_enabled", true);
    }
}
