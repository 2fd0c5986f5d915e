package com.cmcm.freevpn.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that can be made and shown from any thread: it is built and shown on the main thread,
 * with the application context, so it outlives the screen or service that asked for it.
 */
public final class ToastCompat {
    private final Context context;
    private final CharSequence text;
    private final int duration;

    private ToastCompat(Context context, CharSequence text, int duration) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.text = text;
        this.duration = duration;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(context, text, duration);
    }

    public static ToastCompat makeText(Context context, int resId, int duration) {
        return new ToastCompat(context, context.getResources().getText(resId), duration);
    }

    public void show() {
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showToast);
        }
    }
}
