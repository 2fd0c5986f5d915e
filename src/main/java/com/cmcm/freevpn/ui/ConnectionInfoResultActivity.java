/*
 * Shows a summary of one finished session. It decodes the ConnectionEvent from the intent extra,
 * falls back to a new event when decoding gives nothing, and formats each field into its own
 * TextView. The title bar's back button and the OK button share one listener that finishes the
 * screen.
 */
package com.cmcm.freevpn.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.events.ConnectionEvent;
import com.cmcm.freevpn.events.EventSerializer;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Opened by the main screen (request 4001) after the user disconnected, with the state-8
 * ConnectionEvent as JSON in "CONNECTION_INFO_EVENT": how long the session lasted (milliseconds),
 * the bytes it moved and its average speeds (bytes per second).
 */
public class ConnectionInfoResultActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_info_result);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        TitleBarBuilder.create((TitleBar) findViewById(R.id.title_bar))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.gen_primary_color))
                .setBackClickListener(close)
                .setTitle(R.string.activities_connection_info_title);
        findViewById(R.id.connection_info_ok_btn).setOnClickListener(close);

        String json = getIntent().getStringExtra("CONNECTION_INFO_EVENT");
        // An absent or empty extra skips parsing entirely; if fromJson returns null, the next
        // check covers that case too.
        ConnectionEvent event = TextUtils.isEmpty(json) ? null : EventSerializer.fromJson(json, ConnectionEvent.class);
        if (event == null) {
            // A fresh event means no field read below can hit a null reference, so the screen
            // still opens with whatever values ConnectionEvent starts with.
            event = new ConnectionEvent();
        }
        // duration is milliseconds but formatElapsedTime takes seconds, so it is divided by 1000
        // first, dropping the remainder: 3725400 ms becomes 3725 s and shows as 1:02:05.
        setText(R.id.connection_info_duration, DateUtils.formatElapsedTime(event.duration / 1000L));
        setText(R.id.connection_info_download, Formatter.formatFileSize(this, event.download));
        setText(R.id.connection_info_upload, Formatter.formatFileSize(this, event.upload));
        setText(R.id.connection_info_download_speed, formatSpeed(event.avgDownloadSpeed));
        setText(R.id.connection_info_upload_speed, formatSpeed(event.avgUploadSpeed));
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        return new int[]{
                R.id.title_bar,
        };
    }

    /**
     * The cast truncates the float rate, so 1500.7 bytes per second is formatted as 1500 bytes;
     * that size text is then placed into the speed string resource.
     */
    private String formatSpeed(float bytesPerSecond) {
        return getString(R.string.activities_connection_info_speed_value, Formatter.formatFileSize(this, (long) bytesPerSecond));
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
