package com.cmcm.freevpn.analytics;

import com.ijinshan.common.kinfoc.KInfocClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One kinfoc row: the table a report belongs to and the fields its constructor was given, sent as a
 * "key=value&key=value" data string through KInfocClient. Each report names its columns in order; the
 * values are read when the row is sent, so a field set after construction goes out too.
 */
public abstract class InfocReport {
    private final String table;

    protected InfocReport(String table) {
        this.table = table;
    }

    /**
     * The row's columns in order: name, value, name, value, ...
     */
    protected abstract Object[] columns();

    /**
     * Hands the row to kinfoc. With now set it asks for the row to go out at once instead of with the next
     * batch.
     */
    protected final void post(boolean now) {
        KInfocClient.getInstance().report(table, data(), now, null);
    }

    final String data() {
        Object[] columns = columns();
        StringBuilder data = new StringBuilder();
        for (int i = 0; i + 1 < columns.length; i += 2) {
            if (i > 0) {
                data.append('&');
            }
            data.append(columns[i]).append('=').append(encode(columns[i + 1]));
        }
        return data.toString();
    }

    /**
     * A missing value is sent empty and a boolean as 1 or 0; text is URL-encoded so that '&' and '=' in
     * it do not split the row.
     */
    private static String encode(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
