package com.cmcm.freevpn.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.cmsecurity.essential.config.RemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the feedback form to the cloud and loads the small previews of the pictures it carries.
 */
public final class FeedbackApi {

    public interface FeedbackCallback {
        void onSubmitResult(boolean success);
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private FeedbackApi() {
    }

    /**
     * Decodes the image file at path so that its longer side is at most maxSize pixels, e.g. a
     * 4000 x 3000 photo and 300 give 300 x 225. The file is sampled down by a power of two first,
     * then scaled to the size. Null when the file is no image.
     */
    public static Bitmap loadScaledBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (maxSize > 0 && longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap sampled = decode(path, options);
        if (sampled == null) {
            return null;
        }
        int sampledLonger = Math.max(sampled.getWidth(), sampled.getHeight());
        if (sampledLonger <= maxSize) {
            return sampled;
        }
        float scale = (float) maxSize / sampledLonger;
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(sampled.getWidth() * scale)),
                Math.max(1, Math.round(sampled.getHeight() * scale)), true);
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Posts the feedback as JSON to &lt;cloud host&gt;/v1/feedback: the chosen question, the
     * description, the contact method and the contact, and each picture file by name with its
     * bytes in Base64. The files are read and the request is sent off the main thread; the callback
     * gets true on the main thread when the cloud accepted it, false when it refused or could not
     * be reached.
     */
    public static void submit(Context context, final String question, final String description, final String imType,
            final String contact, ArrayList<String> imagePaths, final FeedbackCallback callback) {
        final List<String> paths = new ArrayList<>(imagePaths);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = post(question, description, imType, contact, paths);
                } catch (IOException e) {
                    success = false;
                }
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSubmitResult(result);
                    }
                });
            }
        });
    }

    private static boolean post(String question, String description, String imType, String contact,
            List<String> paths) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("question", question);
        body.addProperty("description", description);
        body.addProperty("im_type", imType);
        body.addProperty("contact", contact);
        JsonArray images = new JsonArray();
        for (String path : paths) {
            File file = new File(path);
            JsonObject image = new JsonObject();
            image.addProperty("name", file.getName());
            image.addProperty("data", Base64.encodeToString(readFile(file), Base64.NO_WRAP));
            images.add(image);
        }
        body.add("images", images);

        String host = RemoteConfig.getString("cm_vpn", "cloud_production_api_host", "https://cloud.vpnservice.example");
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        Request request = new Request.Builder()
                .url(host + "/v1/feedback")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        Response response = client.newCall(request).execute();
        try {
            return response.isSuccessful();
        } finally {
            response.close();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            for (int n; offset < bytes.length && (n = in.read(bytes, offset, bytes.length - offset)) > 0; ) {
                offset += n;
            }
            return bytes;
        } finally {
            in.close();
        }
    }
}
