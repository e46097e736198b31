/*
 * Drives the video recording screen under Robolectric. Its camera and MediaRecorder are
 * Robolectric's shadows, and SurfaceViewWithSurface gives the preview a Surface. recording() waits
 * for the screen to start a take by itself, then checks the recorder's limits. The tests cover
 * returning the file to the compose screen and its preview, a denied camera permission and the
 * size limit, a take cut by pause, and unmounted storage. Each test sets the external storage
 * state before building any activity.
 */
package com.zendevio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendevio.AppTest;
import com.zendevio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Camera and recorder are Robolectric's; only the preview surface is given, as a phone's SurfaceView has one. */
@Config(shadows = CustomVideoActivityTest.SurfaceViewWithSurface.class)
public class CustomVideoActivityTest extends AppTest {

    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        /**
         * One holder and one Surface per shadowed view, so repeated getHolder calls on a view see
         * the same surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(0));
            @Override public Surface getSurface() { return surface; }
        };
        @Implementation @Override protected SurfaceHolder getHolder() { return holder; }
    }

    /** Starts the recorder screen and waits until it records by itself; returns its recorder's shadow. */
    static ShadowMediaRecorder recording(CustomVideoActivity a) throws Exception {
        // The capture button stays hidden while a take begins; the first test sees it visible
        // after two more seconds.
        Button capture = a.findViewById(R.id.button_capture);
        assertEquals(View.GONE, capture.getVisibility());
        // Runs what the screen schedules on the main looper within 250 ms. The button then reading
        // Stop is taken as the sign that recording has begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitFor(() -> "Stop".contentEquals(capture.getText()));
        // The recorder can only be reached through the private mMediaRecorder field, read by
        // reflection.
        Field f = CustomVideoActivity.class.getDeclaredField("mMediaRecorder");
        f.setAccessible(true);
        ShadowMediaRecorder r = shadowOf((MediaRecorder) f.get(a));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
        // 180000 ms is three minutes and 30000000 bytes is 30 MB, the limits named in the screen's
        // limit toast.
        assertEquals(180000, r.getMaxDuration());
        assertEquals(30000000L, r.getMaxFileSize());
        assertTrue(r.getOutputPath().endsWith(".mp4"));
        return r;
    }

    @Test
    public void recordedVideoIsReturnedAndPlayed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserContentActivity compose = Robolectric.buildActivity(UserContentActivity.class).setup().get();
        ShadowActivity sc = shadowOf(compose);
        compose.findViewById(R.id.btn_record_video).performClick();
        // The compose screen asks for camera, microphone and storage together before starting the
        // recorder screen.
        ShadowActivity.PermissionsRequest asked = sc.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(compose.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[3] is three zeros, which equal PERMISSION_GRANTED, so the callback sees every
        // permission granted.
        compose.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        ShadowActivity.IntentForResult start = sc.getNextStartedActivityForResult();
        assertEquals(CustomVideoActivity.class.getName(), start.intent.getComponent().getClassName());

        // Built from the intent the compose screen started, so it runs as that screen's for-result
        // child.
        CustomVideoActivity a = Robolectric.buildActivity(CustomVideoActivity.class, start.intent).setup().get();
        ShadowMediaRecorder recorder = recording(a);
        // With all three permissions granted, the recorder screen asks for none.
        assertNull(shadowOf(a).getLastRequestedPermission());
        Button capture = a.findViewById(R.id.button_capture);
        // 2.1 more seconds shows the capture button and a timer of 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, capture.getVisibility());
        assertEquals("0:02", ((TextView) a.findViewById(R.id.timerTextViewVideo)).getText().toString());
        // Tapping Stop releases the recorder and finishes with RESULT_OK and the output path under
        // VIDEO_FILE_URI.
        capture.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getStringExtra(CustomVideoActivity.VIDEO_FILE_URI);
        assertEquals(recorder.getOutputPath(), path);

        // Feeding that result back lets the play button open VideoPreviewActivity with the same
        // path under VideoUri.
        sc.receiveResult(start.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        compose.findViewById(R.id.btn_play_video).performClick();
        Intent preview = sc.getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(path, preview.getStringExtra("VideoUri"));
    }

    @Test
    public void cameraPermissionIsAskedAndLimitEndsRecording() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built without a launch intent or granted permissions, the screen still records and asks
        // only for the camera, with request code 0.
        CustomVideoActivity a = Robolectric.buildActivity(CustomVideoActivity.class).setup().get();
        ShadowMediaRecorder recorder = recording(a);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Denying shows a snackbar but leaves the take running until the limit below.
        a.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission was not granted.", snackbar(a));

        // The file-size info code is what a recorder reports at its size limit. The screen
        // releases the recorder, returns the file under VideoUri and shows the limit toast.
        a.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(a.isFinishing());
        assertEquals(recorder.getOutputPath(), shadowOf(a).getResultIntent().getStringExtra("VideoUri"));
        assertEquals("File size/duration limit reached(30mb/3mins)", ShadowToast.getTextOfLatestToast());
        // The timer stops with the take.
        TextView timer = a.findViewById(R.id.timerTextViewVideo);
        // The timer text after the limit must stay the same over two more seconds.
        String shown = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void captureAfterATakeCutByPauseStartsANewTake() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<CustomVideoActivity> controller = Robolectric.buildActivity(CustomVideoActivity.class).setup();
        CustomVideoActivity a = controller.get();
        ShadowMediaRecorder cut = recording(a);
        // Pausing releases the running recorder. The capture tap after resuming must start a new
        // MediaRecorder, which recording() sees as a different shadow.
        controller.pause().resume();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, cut.getState());
        a.findViewById(R.id.button_capture).performClick();
        assertNotSame(cut, recording(a));
    }

    @Test
    public void withoutSharedStorageNoTakeStarts() throws Exception {
        // With storage unmounted, the background task still finishes and labels the button Stop,
        // but mMediaRecorder stays null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CustomVideoActivity a = Robolectric.buildActivity(CustomVideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The task has ended once it sets the button's text.
        waitFor(() -> "Stop".contentEquals(((Button) a.findViewById(R.id.button_capture)).getText()));
        Field f = CustomVideoActivity.class.getDeclaredField("mMediaRecorder");
        f.setAccessible(true);
        assertNull(f.get(a));
    }

    /**
     * Idles the main looper so a pending snackbar is shown, then reads its text from the decor
     * view by Material's snackbar_text id.
     */
    static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t.getText().toString();
    }
}
