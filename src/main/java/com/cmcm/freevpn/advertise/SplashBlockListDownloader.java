/*
 * Downloads the block word list for SplashBlockFilter as an RxJava source. It sends a GET request
 * to the address from getFilterUrl, reads the body line by line into one string and emits it
 * before completing.
 */
package com.cmcm.freevpn.advertise;

import com.cmcm.freevpn.util.IoUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class SplashBlockListDownloader implements io.reactivex.ObservableOnSubscribe<String> {
    final SplashBlockFilter outer;

    SplashBlockListDownloader(SplashBlockFilter splashBlockFilter) {
        this.outer = splashBlockFilter;
    }

    /**
     * Emits the whole body once, its lines joined with no separator, as the comma-separated list
     * is read. On any failure nothing is emitted, so the stored list stays.
     */
    @Override
    public final void subscribe(io.reactivex.ObservableEmitter<String> emitter) {
        StringBuilder listBuffer = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            String filterUrl = SplashBlockFilter.getFilterUrl();
            HttpURLConnection conn = (HttpURLConnection) new URL(filterUrl).openConnection();
            conn.setRequestMethod("GET");
            // Only the read timeout is set; connecting uses the connection's default timeout.
            conn.setReadTimeout(20000);
            conn.connect();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                listBuffer.append(readLine);
            }
            emitter.onNext(listBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // bufferedReader is still null here if opening the connection failed.
            IoUtils.closeQuietly(bufferedReader);
        }
        // Completion is signalled after a success and after a caught exception, so the subscriber
        // sees the stream end in both cases.
        emitter.onComplete();
    }
}
