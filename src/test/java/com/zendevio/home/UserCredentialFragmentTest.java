/*
 * Tests the details dialog that the compose screen shows on Post. Static helpers build a compose
 * screen holding a title, a description, two gallery images and a recorded video file, open the
 * dialog, and write earlier user details into preferences. Validation stops at the first bad
 * field, in the order name, email, mobile, then the terms checkbox. A deleted video file and a 503
 * reply both end in the failure toast, but only the 503 keeps the dialog open for a retry. Good
 * details send one multipart upload to the stub server with the text fields and three file parts,
 * followed by a thanks dialog that leads home.
 */
package com.zendevio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.network.RetrofitAPIClient;
import com.zendevio.util.ui.ServiceGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import stubserver.Store;

public class UserCredentialFragmentTest extends AppTest {

    /** Compose screen with a title, a text, two gallery images in its pager and the recorded 'video' returned to it. */
    static UserContentActivity compose(File video) throws Exception {
        // A phone always has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The ANDROID_ID written above is what the third test expects in the upload's device_id
        // field.
        UserContentActivity a = Robolectric.buildActivity(UserContentActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        ((EditText) a.findViewById(R.id.edt_content_title)).setText("Flooded road");
        ((EditText) a.findViewById(R.id.edt_content_description)).setText("Water up to the knees");
        // Each round registers PNG bytes for its own content URI, taps add-image and answers the
        // pick with that URI, so the pager ends with two pages.
        for (int i = 1; i <= 2; i++) {
            Uri picked = Uri.parse("content://gallery.example/images/" + i);
            shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
            a.findViewById(R.id.btn_add_image).performClick();
            sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // Camera, audio and storage permissions are granted before the tap so that the record
        // button starts an activity for result. The next lines answer that activity with the
        // video's path under VIDEO_FILE_URI.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btn_record_video).performClick();
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(CustomVideoActivity.VIDEO_FILE_URI, video.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the recorded starts means later getNextStartedActivity checks, such as the
        // terms link, see only activities started after this helper returns.
        sa.clearNextStartedActivities();
        // Only the two images make preview pages; the returned video adds none.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.imagePreviewPager)).getAdapter().getCount());
        return a;
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps Post on the compose screen and returns the credentials dialog it shows. */
    static DialogFragment credentials(UserContentActivity a) {
        // Idling lets the transaction that shows the dialog fragment commit before the tag lookup.
        a.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("UserCredentialFragment");
        assertTrue(f.getDialog().isShowing());
        return f;
    }

    /** The details that an earlier upload stored. */
    static Sharedpreference storedDetails() {
        // Name, email and phone are written under the keys the dialog reads to prefill its fields.
        // The third test sees the stored name prefilled, and after the upload it sees the phone
        // key hold the newly typed number.
        Sharedpreference prefs = new Sharedpreference(RuntimeEnvironment.getApplication());
        prefs.setPrefString(CommonUtills.USER_NAME, "Asha Rao");
        prefs.setPrefString(CommonUtills.E_MAIL, "asha@mail.example");
        prefs.setPrefString(CommonUtills.USER_PHONE, "9876543210");
        return prefs;
    }

    /**
     * Writes the given bytes to a temp .mp4 file that is deleted when the JVM exits. The third
     * test matches their count against the uploaded media_file part's size.
     */
    static File video(byte[] bytes) throws Exception {
        File f = File.createTempFile("VID_", ".mp4");
        f.deleteOnExit();
        return Files.write(f.toPath(), bytes).toFile();
    }

    @Test
    public void postChecksDetailsInOrderAndReportsAFailedUpload() throws Exception {
        // Assertions compare against this starting count rather than zero.
        int before = server().uploads().size();
        File gone = video(new byte[]{1, 2, 3});
        UserContentActivity a = compose(gone);
        DialogFragment f = credentials(a);
        EditText name = f.getDialog().findViewById(R.id.username_editText);
        EditText email = f.getDialog().findViewById(R.id.email_editText);
        EditText mobile = f.getDialog().findViewById(R.id.mobileEditText);
        TextView post = f.getDialog().findViewById(R.id.postButton);
        // With no stored details, the name field starts empty.
        assertEquals("", name.getText().toString());

        // Spaces alone count as an empty name. The name error is set while the email, also
        // invalid, gets no error yet, because checks stop at the first failing field.
        name.setText("   ");
        email.setText("reader@mail");
        post.performClick();
        assertEquals("Name field shouldn't be empty", String.valueOf(name.getError()));
        assertNull(email.getError());

        name.setText("Asha Rao");
        post.performClick();
        assertEquals("Please Enter valid email", String.valueOf(email.getError()));
        assertNull(mobile.getError());

        email.setText("asha@mail.example");
        // A five-digit number and a ten-character one containing letters both fail. The error is
        // cleared before each try, so each assertion sees only the error set by that click.
        for (String bad : new String[]{"98765", "98765abcde"}) {
            mobile.setError(null);
            mobile.setText(bad);
            post.performClick();
            assertEquals(bad, "Please insert a valid mobile number", String.valueOf(mobile.getError()));
        }
        mobile.setText("9876543210");
        // Resetting toasts means the next assertion reads the toast from this click only.
        ShadowToast.reset();
        post.performClick();
        assertEquals("Please agree to Terms and Conditions", ShadowToast.getTextOfLatestToast());
        // The credentials dialog is still the latest dialog, so no progress dialog opened, and the
        // upload count is unchanged: nothing was sent.
        assertSame(f.getDialog(), ShadowDialog.getLatestDialog());
        assertEquals(before, server().uploads().size());

        // The recorded video is gone by the time of the upload: the request fails.
        assertTrue(gone.delete());
        ((CheckBox) f.getDialog().findViewById(R.id.agree_checkbox)).setChecked(true);
        // Unlike the 503 case in the next test, this failure dismisses the credentials dialog, yet
        // nothing reaches the server.
        post.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The failure is reported after the request finishes, so the test waits for its toast
        // rather than checking right away.
        waitFor(() -> "Server Failed.Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("UserCredentialFragment"));
        assertEquals(before, server().uploads().size());
    }

    @Test
    public void anErrorStatusKeepsTheDialogAndTheRetrySendsEachFileOnce() throws Exception {
        int before = server().uploads().size();
        // The stored details prefill all three fields, so only the checkbox needs setting before
        // Post.
        storedDetails();
        DialogFragment f = credentials(compose(video(new byte[300])));
        ((CheckBox) f.getDialog().findViewById(R.id.agree_checkbox)).setChecked(true);
        // A busy upload host: 503 Service Unavailable.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler drains the request body, then replies 503 with no body (length -1).
        busy.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        busy.start();
        // retrofit is a private static field on ServiceGenerator. Setting it by reflection points
        // the client at the busy host. The finally block resets it to null and stops the host,
        // after which the retry reaches the stub server again.
        Field retrofit = ServiceGenerator.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        try {
            // Port 0 asked the OS for a free port; the URL uses the port actually bound.
            retrofit.set(null, RetrofitAPIClient.build("http://127.0.0.1:" + busy.getAddress().getPort() + "/"));
            f.getDialog().findViewById(R.id.postButton).performClick();
            waitFor(() -> "Server Failed.Please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            retrofit.set(null, null);
            busy.stop(0);
        }
        // After the 503 the credentials dialog stays open and only the progress dialog closes, so
        // Post can be pressed again.
        assertTrue(f.getDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        f.getDialog().findViewById(R.id.postButton).performClick();
        waitFor(() -> server().uploads().size() == before + 1);
        // The retry is recorded as one upload carrying each file part once, the two images and
        // then the video.
        assertEquals("[image_file1, image_file2, media_file]",
                server().uploads().get(before).files().stream().map(Store.FilePart::name).toList().toString());
    }

    @Test
    public void termsLinkOpensTermsAndGoodDetailsUploadTextImagesAndVideo() throws Exception {
        int before = server().uploads().size();
        Sharedpreference prefs = storedDetails();
        byte[] clip = new byte[5000];
        UserContentActivity a = compose(video(clip));
        DialogFragment f = credentials(a);
        assertEquals("Asha Rao", ((EditText) f.getDialog().findViewById(R.id.username_editText)).getText().toString());

        f.getDialog().findViewById(R.id.term_and_condition).performClick();
        // The terms link starts TermsAndCondition from the compose activity, not from the dialog.
        assertEquals(TermsAndCondition.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ((EditText) f.getDialog().findViewById(R.id.mobileEditText)).setText("9123456780");
        ((CheckBox) f.getDialog().findViewById(R.id.agree_checkbox)).setChecked(true);
        // The typed mobile number replaces the stored one, and after the upload the preference
        // holds the new number.
        f.getDialog().findViewById(R.id.postButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // ProgressDialog extends AlertDialog, so once the latest alert dialog is something else,
        // the thanks dialog, the upload has finished.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertFalse(progress.isShowing());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("UserCredentialFragment"));

        assertEquals(before + 1, server().uploads().size());
        Store.Upload up = server().uploads().get(before);
        // Each pair is a form field name and its expected value. youtube_url is sent as an empty
        // string, and device_id is the ANDROID_ID set in compose.
        for (String[] f2 : new String[][]{{"name", "Asha Rao"}, {"email", "asha@mail.example"}, {"mobile", "9123456780"},
                {"title", "Flooded road"}, {"description", "Water up to the knees"}, {"media_type", "3"},
                {"platform", "android"}, {"youtube_url", ""}, {"device_id", "a1b2c3d4e5f60718"}}) {
            assertEquals(f2[0], f2[1], up.fields().get(f2[0]));
        }
        assertEquals("[image_file1, image_file2, media_file]",
                up.files().stream().map(Store.FilePart::name).toList().toString());
        // Part 1 is the second image, and its size equals one PNG's length.
        assertEquals(png().length, up.files().get(1).size());
        // Part 2, the video, is sent as video/mp4 with all 5000 bytes.
        assertEquals("video/mp4", up.files().get(2).contentType());
        assertEquals(clip.length, up.files().get(2).size());
        assertEquals("9123456780", prefs.getPrefString(CommonUtills.USER_PHONE));

        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.thanks), shadowOf(thanks).getTitle().toString());
        assertEquals(a.getString(R.string.compliment_to_user), shadowOf(thanks).getMessage().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The intent carries exactly these two flags, NEW_TASK and CLEAR_TOP, and nothing more.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }
}
