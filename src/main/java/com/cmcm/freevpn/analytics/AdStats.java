package com.cmcm.freevpn.analytics;

/**
 * Points gained through a task (an ad, an invite, a festival gift, the daily check-in): the task type, the
 * result, the points, the ad source (-1 for none), and for a check-in its time in ms and the days signed in.
 */
public final class AdStats extends InfocReport {
    private final byte type;
    private final byte result;
    private final int points;
    private final byte source;
    private final int time;
    private final int days;

    public AdStats(byte type, byte result, int points, byte source) {
        this(type, result, points, source, 0, 0);
    }

    private AdStats(byte type, byte result, int points, byte source, int time, int days) {
        super("freevpn_points");
        this.type = type;
        this.result = result;
        this.points = points;
        this.source = source;
        this.time = time;
        this.days = days;
    }

    public void report() {
        post(false);
    }

    public static void report(byte type, byte result) {
        new AdStats(type, result, 0, (byte) -1).report();
    }

    public static void record(byte type, int points) {
        new AdStats(type, (byte) 0, points, (byte) -1).report();
    }

    public static void recordReward(byte type, int points) {
        record(type, points);
    }

    /**
     * A daily check-in that granted points.
     */
    public static void recordDSCheckin(byte source, int points, int time, int days) {
        new AdStats((byte) 0, (byte) 0, points, source, time, days).report();
    }

    /**
     * A daily check-in that ended with the given result.
     */
    public static void recordDSCheckinResult(byte source, byte result) {
        new AdStats((byte) 0, result, 0, source).report();
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"type", type, "result", result, "points", points, "source", source,
                "time", time, "days", days};
    }
}
