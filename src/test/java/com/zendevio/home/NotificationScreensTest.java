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
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.notification.NotificationActivity;
import com.zendevio.notification.adapter.NotificationAdapter;
import com.zendevio.service.UpdateArticlesService;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.fcm.MyFirebaseMessagingService;
import com.zendevio.util.network.RetrofitAPIClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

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
    public void notificationAdapterPagesShowTheArticleAndTheLastPageOpensHome() throws Exception {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, pushedTo(NotificationActivity.class)).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.clearOnPageChangeListeners(); // the screen's own swipe listener is not the adapter's
        pager.setAdapter(new NotificationAdapter(screen.getLayoutInflater(), screen.getSupportFragmentManager(), "Pushed headline",
                article.get("article_id"), "Pushed body", article.get("wurl"), article.get("aimg"), screen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertEquals("Pushed headline", ((TextView) page.findViewById(R.id.head_line)).getText().toString());
            assertEquals(pager.getWidth(), page.getWidth()); // laid out as the pager's page
        }
        // Page 1 makes the pager create page 2 beside it: home opens only when page 2 is shown, and once.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Makes the server reply 503 to the app's requests named "module" or "module/view"; none named: all served again. */
    static void serverFails(String... requests) throws Exception {
        List<String> failing = List.of(requests);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            String name = url.queryParameter("module") + (url.queryParameter("view") == null ? "" : "/" + url.queryParameter("view"));
            if (!failing.contains(name)) return chain.proceed(chain.request());
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("Service Unavailable")
                    .body(ResponseBody.create(MediaType.get("application/json"), "{\"rstatus\":\"error\"}")).build();
        }).build();
        Field f = RetrofitAPIClient.class.getDeclaredField("retrofit");
        f.setAccessible(true);
        f.set(null, failing.isEmpty() ? null : RetrofitAPIClient.build(RetrofitAPIClient.BASE_URL).newBuilder().client(client).build());
    }

    /** Opens the download screen and waits until it has left for the home screen. */
    void leavesForHome(Intent pushed) {
        NotificationArticleDownloadActivity screen = Robolectric.buildActivity(NotificationArticleDownloadActivity.class, pushed).setup().get();
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return screen.isFinishing(); });
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void downloadScreenTakesServerErrorsAsFailedDownloadsAndStillGoesHome() throws Exception {
        Intent pushed = pushedTo(NotificationArticleDownloadActivity.class);
        Repo.getInstance(app).clearAllTables();
        leavesForHome(pushed); // the first full download stores articles and categories
        long categories = Repo.getInstance(app).repoCategories.getCount();
        assertTrue(categories > 0);
        assertTrue(new Sharedpreference(app).getBoolean(CommonUtills.ENABLE)); // the server's language entry has enable "1"
        int id = Integer.parseInt(article.get("article_id"));
        try {
            // A later start, the pushed article not stored, the category list answered by an error: the stored list stays.
            serverFails("newarticle/category_list");
            Repo.getInstance(app).repoArticles.deleteArticle(id);
            leavesForHome(pushed);
            assertEquals(categories, Repo.getInstance(app).repoCategories.getCount());
            // A start before a full download has finished, the full and the update download answered by errors.
            serverFails("newarticle", "pusharticle");
            new Sharedpreference(app).putBoolean(CommonUtills.DOWNLOADED_ALL_ARTICLES_APPOPEN, false);
            Repo.getInstance(app).repoArticles.deleteArticle(id);
            leavesForHome(pushed);
        } finally {
            serverFails();
        }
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
