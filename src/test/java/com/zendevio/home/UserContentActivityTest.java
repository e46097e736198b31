/*
 * Tests the compose flow for user posts. A static helper stores articles and opens the home
 * screen, whose first page has a post button that starts UserContentActivity. There, a gallery
 * pick and a camera capture, each answered through Robolectric's result delivery, fill a ViewPager
 * preview and a count label, and each page's delete button removes one image. Separate tests build
 * the preview adapter from a file path alone and check that the video preview plays the path it is
 * given.
 */
package com.zendevio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.adapters.CameraPreviewAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UserContentActivityTest extends AppTest {

    /** Stores n articles (ids from 'first', newest first) and opens the home screen on them. */
    static HomeActivity home(int first, int n) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new NewsAppUtil(app);
        Sharedpreference p = new Sharedpreference(app);
        // Both tutorial flags are set so the home screen opens straight on the stored articles
        // rather than starting the first-run demo seen in StartFlowTest.
        p.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        p.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        // The cdate minute counts down as 59 - i, so the lowest id is the newest. With
        // first=700001 and n=3, article 700001 is stamped 10:59, 700002 10:58 and 700003 10:57.
        // %02d keeps the minute two digits wide, e.g. 10:05.
        for (int i = 0; i < n; i++) {
            Repo.getInstance(app).repoArticles.insert(new UpdatedArticleTable().fromJSON(new JSONObject()
                    .put("article_id", first + i).put("cid", "1001").put("cname", "Sports")
                    .put("article_title", "Title " + (first + i)).put("author", "Author " + i)
                    .put("cdate", String.format("2026-01-01 10:%02d:00", 59 - i))));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling runs the main-looper work queued during setup, so the pager's fragments have
        // views when callers look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Encodes a blank 40x30 bitmap as PNG, giving decodable image bytes for content URIs and temp
     * files.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void postOwnContentPicksCapturesAndDeletesImages() throws Exception {
        HomeActivity home = home(700001, 3);
        // adapterViewPager is a static field on HomeActivity; page 0's fragment view holds the
        // post-content button that starts the compose screen.
        HomeActivity.adapterViewPager.getFragment(0).getView().findViewById(R.id.txt_post_content).performClick();
        Intent compose = shadowOf(home).getNextStartedActivity();
        assertEquals(UserContentActivity.class.getName(), compose.getComponent().getClassName());
        UserContentActivity a = Robolectric.buildActivity(UserContentActivity.class, compose).setup().get();
        ShadowActivity sa = shadowOf(a);

        Uri picked = Uri.parse("content://gallery.example/images/1");
        // The resolver serves these PNG bytes for the picked URI, so reading it yields a decodable
        // image.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        a.findViewById(R.id.btn_add_image).performClick();
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        // Answering the pick request with the URI as result data adds the first image.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes a camera app resolvable, so the
        // photo button's tap is recorded as a start for result.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        a.findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult capture = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture result carries a thumbnail bitmap in the "data" extra, the form
        // ACTION_IMAGE_CAPTURE returns when no output file is given, and this adds the second
        // image.
        sa.receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = a.findViewById(R.id.imagePreviewPager);
        TextView count = a.findViewById(R.id.txt_image_count);
        assertEquals(2, pager.getAdapter().getCount());
        // The label uses the singular for one image and the plural otherwise: two give "2 images",
        // one gives "1 image".
        assertEquals("2 images", count.getText().toString());
        pager.getChildAt(0).findViewById(R.id.img_delete).performClick();
        // Idling lets the adapter and label refresh after the delete before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("1 image", count.getText().toString());
    }

    @Test
    public void previewPagesBuildFromImagePathsAlone() throws Exception {
        UserContentActivity a = Robolectric.buildActivity(UserContentActivity.class).setup().get();
        File image = File.createTempFile("IMG_", ".png");
        image.deleteOnExit();
        Files.write(image.toPath(), png());
        ViewPager pager = a.findViewById(R.id.imagePreviewPager);
        // instantiateItem is called directly with a list holding only a file path, wrapped in an
        // ArrayList because List.of is immutable. The ImageView gaining a drawable shows that the
        // adapter decodes the image from that path.
        View page = (View) new CameraPreviewAdapter(a, new ArrayList<>(List.of(image.getPath()))).instantiateItem(pager, 0);
        assertNotNull(((ImageView) page.findViewById(R.id.userContentImageView)).getDrawable());
    }

    @Test
    public void videoPreviewPlaysTheRecordedFile() {
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class).putExtra("VideoUri", "/sdcard/v.mp4");
        VideoPreviewActivity p = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        ShadowVideoView video = shadowOf((VideoView) p.findViewById(R.id.videoPreview));
        assertEquals(Uri.fromFile(new java.io.File("/sdcard/v.mp4")).toString(), video.getVideoURIString());
        // START means start() was called on the VideoView during setup, without any user action.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
