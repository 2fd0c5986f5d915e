/*
 * Drives the feedback form against the stub cloud server. Gallery is registered under the media
 * authority, so a picked image URI resolves to a temporary file that picture writes. pick imitates
 * the gallery's answer to the form's pick request. The first test fills the form, adds two
 * pictures, removes one, submits, and checks what the server got. The second points the API host
 * at a closed port and checks that the form stays with the unstable-connection message. count
 * reads how many of the three image slots hold a bitmap.
 */
package com.cmcm.freevpn.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cmcm.freevpn.AppHost;
import com.cmcm.freevpn.util.DisplayUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import free.vpn.usa.unlock.proxy.leopard.R;
import stubserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Kept so that the received feedback can be read back after the submit.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.server();
    }

    /**
     * The form needs a description; the question type, the contact and two pictures from the gallery (scaled
     * previews, one removed again) go to the server replacement, and the person is told it was sent.
     */
    @Test
    public void feedbackWithAPictureReachesTheServer() throws Exception {
        // MediaStore image URIs use the media authority, so the form's queries on picked URIs
        // reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText description = activity.findViewById(R.id.edit_fb_desc);
        View submit = activity.findViewById(R.id.btn_submit);
        // Focusing and then leaving the empty description brings up the required note, and submit
        // stays disabled.
        description.requestFocus();
        description.clearFocus();
        assertTrue(activity.findViewById(R.id.feedback_require_container).isShown());
        assertFalse(submit.isEnabled());

        activity.findViewById(R.id.feedback_common_question_layout).performClick();
        // Item 1 of the question list is sent as "Slow speed", and item 0 of the contact-type list
        // as "Email".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        activity.findViewById(R.id.feedback_im_type_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The padding spaces are trimmed before sending, as the later description check shows.
        description.setText("  It is slow in the evening ");
        ((EditText) activity.findViewById(R.id.edit_connect)).setText("me@example.com");
        assertTrue(submit.isEnabled());

        // The 1000x500 picture scales to 100 dp wide and keeps its 2:1 ratio, so it is half as
        // tall; the second picture fills slot 2.
        pick(activity, picture("first.png", 1000, 500));
        pick(activity, picture("second.png", 40, 30));
        ImageView first = activity.findViewById(R.id.feedback_image1);
        Bitmap preview = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(DisplayUtils.dpToPx(activity, 100f), preview.getWidth());
        assertEquals(DisplayUtils.dpToPx(activity, 100f) / 2, preview.getHeight());
        // Deleting the first picture moves the second into slot 1, which leaves one picture and
        // hides the second delete button.
        activity.findViewById(R.id.delete_image1).performClick();
        assertEquals("second.png", new File((String) first.getTag()).getName());
        assertEquals(1, count(activity));
        assertFalse(activity.findViewById(R.id.delete_image2).isShown());

        // The same pause that follows each pick has to pass before the submit click is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        submit.performClick();
        AppHost.waitFor(activity::isFinishing, 10000);
        assertEquals(activity.getString(R.string.vpn_uninstall_feedback_submitted), ShadowToast.getTextOfLatestToast());
        List<CloudServer.Feedback> received = server.getFeedback();
        assertEquals(1, received.size());
        CloudServer.Feedback feedback = received.get(0);
        assertEquals("Slow speed", feedback.question);
        assertEquals("It is slow in the evening", feedback.description);
        assertEquals("Email", feedback.imType);
        assertEquals("me@example.com", feedback.contact);
        assertEquals(List.of("second.png"), feedback.imageNames);
        // The uploaded bytes have the same length as the file on disk.
        assertEquals(new File(Gallery.path("second.png")).length(), feedback.images.get(0).length);
    }

    /** When the feedback can't reach the server the person is told the connection is unstable, and the form stays. */
    @Test
    public void unreachableServerShowsTheUnstableInternetMessage() throws Exception {
        // The host is saved and restored in finally, so later tests in this JVM still use the stub
        // server.
        String host = System.getProperty("cm_vpn.cloud_production_api_host");
        int closedPort;
        // The socket is bound and then closed, which leaves a loopback port with no listener, so
        // the request is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("cm_vpn.cloud_production_api_host", "http://127.0.0.1:" + closedPort);
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.edit_fb_desc)).setText("Cannot connect at all");
            activity.findViewById(R.id.btn_submit).performClick();
            String unstable = activity.getString(R.string.vpn_mainpage_unstable_internet);
            AppHost.waitFor(() -> unstable.equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertFalse(activity.isFinishing());
            assertTrue(activity.findViewById(R.id.btn_submit).isShown());
        } finally {
            System.setProperty("cm_vpn.cloud_production_api_host", host);
        }
    }

    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(Gallery.path(name));
        // Writes a blank RGB PNG of the given size at the Gallery path for that name.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The person picks the picture in the gallery the form opens. */
    private static void pick(FeedbackActivity activity, File picture) throws Exception {
        activity.findViewById(R.id.edit_fb_add_image_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The preview shows up later, so the test polls until the filled-slot count grows past its
        // earlier value.
        int before = count(activity);
        // The URI's last segment is the file name, which Gallery.query maps back to the file's
        // path.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture.getName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        AppHost.waitFor(() -> count(activity) > before, 10000);
        // the form takes clicks again after its short pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * A slot counts only when its drawable holds a bitmap; empty slots are not counted.
     */
    private static int count(FeedbackActivity activity) {
        int count = 0;
        for (int id : new int[] {R.id.feedback_image1, R.id.feedback_image2, R.id.feedback_image3}) {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
            if (image != null && image.getBitmap() != null) {
                count++;
            }
        }
        return count;
    }

    /** The device's media store: each picture's file by its name. */
    public static final class Gallery extends ContentProvider {
        /**
         * Created on first use and shared by the test and the provider for the whole JVM.
         */
        private static File folder;

        /**
         * Synchronized so that first calls from different threads create a single folder.
         */
        static synchronized String path(String name) throws Exception {
            if (folder == null) {
                folder = Files.createTempDirectory("gallery").toFile();
            }
            return new File(folder, name).getAbsolutePath();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI gives one row whose DATA column is the path for its last segment, whether
            // the file exists or not.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            try {
                cursor.addRow(new Object[] {path(uri.getLastPathSegment())});
            } catch (Exception e) {
                // path throws a checked exception, which query cannot declare, so it is wrapped.
                throw new IllegalStateException(e);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as PNG, matching the files picture writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
