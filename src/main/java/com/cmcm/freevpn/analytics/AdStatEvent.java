package com.cmcm.freevpn.analytics;

/**
 * An ad load event: the scene the ad is for, the step (1 loaded, 2 failed, 3 a measured value, 4 requested),
 * the ad source, and for a failure its kind (1 a message, 2 an error code) and detail; value carries a load
 * time or bid price.
 */
public final class AdStatEvent extends InfocReport {
    private final byte scene;
    private final byte step;
    private final byte source;
    private final byte errorType;
    private final String error;
    private final int value;

    public AdStatEvent(byte scene, byte step, byte source, String error) {
        this(scene, step, source, (byte) 0, error, 0);
    }

    public AdStatEvent(byte scene, byte step, byte source, byte errorType, String error, int value) {
        super("freevpn_ad_stat");
        this.scene = scene;
        this.step = step;
        this.source = source;
        this.errorType = errorType;
        this.error = error;
        this.value = value;
    }

    public void report() {
        post(false);
    }

    public void send() {
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"scene", scene, "step", step, "source", source, "err_type", errorType,
                "err", error, "value", value};
    }
}
