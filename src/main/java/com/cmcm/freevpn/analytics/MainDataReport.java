package com.cmcm.freevpn.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily-active row, sent on the day's first launch with the day it counts for.
 */
public final class MainDataReport extends InfocReport {
    private String day = "";

    public MainDataReport() {
        super("freevpn_main_data");
    }

    public void reportToday() {
        day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        post(false);
    }

    @Override
    protected Object[] columns() {
        return new Object[]{"day", day};
    }
}
