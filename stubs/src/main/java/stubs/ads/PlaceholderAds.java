/*
 * Shared part of the ad-service stand-ins (Google Play services ads in com.google.android.gms.ads and Facebook
 * Audience Network in com.facebook.ads), which no registry serves here. Every load gives a plain placeholder ad
 * made from the unit (placement) id it was asked for: a title and a body naming the unit, the call-to-action word
 * "Open", and a solid colour taken from the id, as a drawable or as a data: URL of a one-pixel PNG that Glide loads.
 * Results are posted on the main Looper, as the services deliver them.
 *
 * The setting: the Java system property "ads.nofill" set to "true" makes every load of both services fail with
 * their no-fill error code instead (AdRequest.ERROR_CODE_NO_FILL, AdError.NO_FILL). It is read at each load.
 */
package stubs.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class PlaceholderAds {
    public static final String CALL_TO_ACTION = "Open";

    private PlaceholderAds() {
    }

    public static boolean noFill() {
        return Boolean.getBoolean("ads.nofill");
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String title(String unitId) {
        return "Ad " + unitId;
    }

    public static String body(String unitId) {
        return "A placeholder ad for unit " + unitId + ".";
    }

    public static int color(String unitId) {
        return 0xFF000000 | (String.valueOf(unitId).hashCode() & 0xFFFFFF);
    }

    /** A data: URL holding a one-pixel PNG of the given colour. */
    public static String imageUrl(int color) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            // 1x1, 8 bits a channel, RGB.
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(1).putInt(1).put((byte) 8).put((byte) 2).array());
            Deflater deflater = new Deflater();
            deflater.setInput(new byte[] {0, (byte) (color >> 16), (byte) (color >> 8), (byte) color});
            deflater.finish();
            byte[] buffer = new byte[64];
            int length = deflater.deflate(buffer);
            deflater.end();
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            chunk(out, "IDAT", data);
            chunk(out, "IEND", new byte[0]);
            return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
