package com.zendevio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.notification.NotificationActivity;
import com.zendevio.service.UpdateArticlesService;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.fcm.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import stubserver.Store;

/**
 * No class of the app starts these two screens: the push's notification opens HomeActivity. They read the extras
 * that the push puts on that intent, so each test opens its screen with the intent of a posted push.
 */
public class NotificationScreensTest extends AppTest {

    Application app;
    Map<String, String> article;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Store store = server();
        Sharedpreference prefs = new Sharedpreference(app);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        prefs.setPrefString(CommonUtills.B_PATH, store.settings().get("bpath"));
        article = store.addArticle(Map.of("cid", "3", "article_title", "Pushed headline", "adesc", "Pushed body"));
    }

    /** The own server's push of the article, received and posted; the intent its tap sends, aimed at the screen. */
    Intent pushedTo(Class<?> screen) throws Exception {
        JSONObject aps = new JSONObject();
        for (String k : new String[]{"article_id", "article_title", "aimg", "adesc", "wurl", "cdate", "udate", "cid", "atype"}) {
            aps.put(k, article.get(k));
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("news@fcm.googleapis.com")
                .addData("message", new JSONObject().put("aps_data", aps.toString()).toString()).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        return new Intent(tap).setClass(app, screen);
    }

    @Test
    public void notificationActivityShowsThePushedArticleAndASwipeGoesHomeOnIt() throws Exception {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, pushedTo(NotificationActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Pushed headline", ((TextView) page.getView().findViewById(R.id.head_line)).getText().toString());
        assertEquals("Pushed body", ((TextView) page.getView().findViewById(R.id.content)).getText().toString());
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(UpdateArticlesService.class.getName(), service.getComponent().getClassName());

        // A finger drag sideways on the pager leaves for the home screen on the same article.
        View pager = screen.findViewById(R.id.viewPager);
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(article.get("article_id"), home.getStringExtra("articleId"));
    }

    @Test
    public void downloadScreenOpensHomeOnThePushedArticle() throws Exception {
        Intent pushed = pushedTo(NotificationArticleDownloadActivity.class);
        // Stored by the push: home at once. Not stored yet (first run, empty tables): after the full download.
        for (boolean stored : new boolean[]{true, false}) {
            if (!stored) Repo.getInstance(app).clearAllTables();
            NotificationArticleDownloadActivity screen = Robolectric.buildActivity(NotificationArticleDownloadActivity.class, pushed).setup().get();
            waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return screen.isFinishing(); });
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (!HomeActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                next = shadowOf(screen).getNextStartedActivity();
            }
            assertEquals(article.get("article_id"), next.getStringExtra("articleId"));
            Robolectric.buildActivity(HomeActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            View shown = HomeActivity.adapterViewPager.getFragment(HomeActivity.vpPager.getCurrentItem()).getView();
            assertEquals("Pushed headline", ((TextView) shown.findViewById(R.id.head_line)).getText().toString());
        }
    }
}
