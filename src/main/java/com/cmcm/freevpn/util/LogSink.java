package com.cmcm.freevpn.util;

import android.content.Context;

import com.cmsecurity.essential.EssentialSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to a file per tag, files/logs/&lt;tag&gt;.log in the application's storage, each
 * line stamped with the time, e.g. "2024-05-31 14:02:11.250 connlog:clickcancel by user(1234:56)".
 * AppLogger writes through it on its file-log thread. Before the essential SDK has the application
 * context nothing is written.
 */
public final class LogSink {
    private static final LogSink INSTANCE = new LogSink();

    private LogSink() {
    }

    public static LogSink getInstance() {
        return INSTANCE;
    }

    public synchronized void write(String tag, String message) throws IOException {
        Context context = EssentialSdk.getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "logs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        Writer writer = new FileWriter(new File(dir, tag + ".log"), true);
        try {
            writer.write(time + " " + message + "\n");
        } finally {
            writer.close();
        }
    }
}
