package com.cmcm.freevpn.report;

import com.cmcm.freevpn.analytics.InfocReport;
import com.cmcm.freevpn.region.RegionProfile;

/**
 * Main screen events, one row each: the kind (1 an action by its code, 2 an action of the splash ad,
 * 3 the splash ad shown, 4 an error prompt shown, 5 the region the screen shows), the code, and the region.
 */
public final class EventReporter2 extends InfocReport {
    private final byte kind;
    private final int value;
    private final String region;

    private EventReporter2(byte kind, int value, RegionProfile region) {
        super("freevpn_main_event");
        this.kind = kind;
        this.value = value;
        this.region = region != null ? region.id : "";
    }

    public static void report(byte action) {
        new EventReporter2((byte) 1, action, null).post(false);
    }

    public static void reportAction(byte action) {
        report(action);
    }

    public static void reportAdAction(int action) {
        new EventReporter2((byte) 2, action, null).post(false);
    }

    public static void reportAdShown() {
        new EventReporter2((byte) 3, 0, null).post(false);
    }

    public static void reportErrorPrompt(RegionProfile region) {
        new EventReporter2((byte) 4, 0, region).post(false);
    }

    public static void reportRegion(RegionProfile region) {
        new EventReporter2((byte) 5, 0, region).post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"kind", kind, "value", value, "region", region};
    }
}
