/*
 * Drives the app's start-up flow under Robolectric. launch builds whatever activity the manifest
 * resolves for the launcher, next advances the main looper in virtual time until that activity
 * records a start, and open checks the started intent's target and builds it; firstStart chains
 * these through intro, download and home. Tests use network() to switch the connectivity
 * NewsAppUtil reads and prefs() to set or check flags such as intro and tutorial completion before
 * launching. They check routing of push, share and dynamic-link extras, Try Again after failed
 * downloads, and what an app open reports to analytics.
 */
package com.zendevio.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.lotame.android.CrowdControl;
import com.webengage.sdk.android.Analytics;
import com.webengage.sdk.android.WebEngage;
import com.zendevio.AppTest;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.AppIntroduction;
import com.zendevio.home.DownloadingArticles;
import com.zendevio.home.HomeActivity;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.RetrofitAPIClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

public class SplashActivityTest extends AppTest {

    /** Starts the app as a phone's launcher does: the MAIN/LAUNCHER activity that the package manager resolves. */
    public static Activity launch(Intent extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package is set so that resolution only considers this app's launcher entries.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If no launcher activity resolves, info is null and the next line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // Makes the intent explicit, so the built activity receives it with its component set.
        main.setClassName(app, info.activityInfo.name);
        if (extras != null) {
            // putExtras copies only the bundle, so the URI is copied separately; the dynamic-link
            // test carries its short link as data.
            main.putExtras(extras).setData(extras.getData());
        }
        // Loading the class by the resolved name makes the test follow the manifest rather than
        // naming SplashActivity; setup runs create, start and resume.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** Runs the posted runnables (virtual time) until the activity starts the next one, and returns its intent. */
    public static Intent next(Activity from) {
        // Each round advances 50 ms of virtual time, so posted delays elapse without real waiting.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the intent, unlike the peek above, so a second call on
        // the same activity waits for a later start.
        return shadowOf(from).getNextStartedActivity();
    }

    public static <T extends Activity> T open(Intent intent, Class<T> expected) {
        // Throws for an implicit intent, because getComponent is then null.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The "go to news" button on the intro's pager, visible only on its last page. */
    public static Button goToNews(AppIntroduction intro) {
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // Jumps straight to the last page without smooth scrolling; the idle lets the pager lay
        // out that page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Button shown = null;
        // The pager keeps neighbouring pages as children too, so the loop finds the single visible
        // button and fails if two show; null is returned when none is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Button b = pager.getChildAt(i).findViewById(R.id.gotonews);
            if (b.getVisibility() == View.VISIBLE) {
                assertNull("one button only", shown);
                shown = b;
            }
        }
        return shown;
    }

    /** Launcher, splash, intro, "go to news", download: the first start up to the home screen. */
    public static HomeActivity firstStart() throws Exception {
        // Splash, then the intro it starts.
        AppIntroduction intro = open(next(launch(null)), AppIntroduction.class);
        // The click marks the intro done and starts the download screen.
        assertTrue(goToNews(intro).performClick());
        // Read inside out: the intro's next start is the download screen, whose next start is
        // home.
        return open(next(open(next(intro), DownloadingArticles.class)), HomeActivity.class);
    }

    /** The network as NewsAppUtil sees it (its context is the first one it was given). */
    static void network(boolean on) throws Exception {
        // Makes sure NewsAppUtil has a context; get(null) below shows mContext is static, so its
        // shadowed ConnectivityManager must be the one changed.
        NewsAppUtil.getInstance(RuntimeEnvironment.getApplication());
        Field context = NewsAppUtil.class.getDeclaredField("mContext");
        context.setAccessible(true);
        ConnectivityManager cm = (ConnectivityManager) ((Context) context.get(null)).getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi when on; a null active network when off.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static Sharedpreference prefs() {
        // A new wrapper each call over the application's preferences, so values written by the app
        // are visible.
        return new Sharedpreference(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartShowsIntroThenDownloadsOnTryAgainAndShowsHome() throws Exception {
        // nanoTime makes the title unique, so the headline check cannot match an article left from
        // another test.
        String title = "Start flow newest " + System.nanoTime();
        server().addArticle("1", "Tamil", "1", title, "First start body", "#start");
        // Offline before launch so the first download fails and shows Try Again.
        network(false);
        Activity splash = launch(null);
        assertTrue(splash instanceof SplashActivity);
        AppIntroduction intro = open(next(splash), AppIntroduction.class);
        // The splash finishes itself once it has started the intro.
        assertTrue(splash.isFinishing());
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(goToNews(intro).performClick());
        assertTrue(prefs().getBoolean(CommonUtills.APP_INTRO_COMPLETED));

        DownloadingArticles download = open(next(intro), DownloadingArticles.class);
        Button tryAgain = download.findViewById(R.id.tryAgain);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals(View.VISIBLE, download.findViewById(R.id.content).getVisibility());
        // The failed download also shows the connection-error toast.
        assertEquals(download.getString(R.string.initial_data_connection_error_msg), ShadowToast.getTextOfLatestToast());

        network(true);
        assertTrue(tryAgain.performClick());
        // The button hides as soon as the retry starts.
        assertEquals(View.GONE, tryAgain.getVisibility());
        HomeActivity home = open(next(download), HomeActivity.class);
        // Every category the server lists is stored.
        assertEquals(server().categories().size(), Repo.getInstance(home).repoCategories.getCount());
        assertTrue(Repo.getInstance(home).repoArticles.getCount() >= 30);
        assertTrue(prefs().getBoolean(CommonUtills.ENABLE)); // the server's language entry has enable "1"
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 holds the newest article, the one added above.
        TextView headline = HomeActivity.adapterViewPager.getFragment(0).getView().findViewById(R.id.head_line);
        assertEquals(title, headline.getText().toString());
    }

    /** A first download that the server answers with an error status, or that can't reach it, offers Try Again. */
    @Test
    public void firstDownloadThatFailsOffersTryAgain() throws Exception {
        server();
        // The static Retrofit client is replaced by reflection so DownloadingArticles talks to
        // each failing base.
        Field client = RetrofitAPIClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        try {
            // The first base has a path the server answers with an error status; the second is
            // port 1 on the loopback, which it cannot reach.
            for (String url : new String[]{"http://www.portal.example/none/", "http://127.0.0.1:1/api/"}) {
                client.set(null, RetrofitAPIClient.build(url));
                DownloadingArticles download = open(new Intent(RuntimeEnvironment.getApplication(), DownloadingArticles.class),
                        DownloadingArticles.class);
                waitFor(() -> download.findViewById(R.id.tryAgain).getVisibility() == View.VISIBLE);
                assertEquals(View.VISIBLE, download.findViewById(R.id.content).getVisibility());
                // A failed download starts no activity.
                assertNull(shadowOf(download).peekNextStartedActivity());
            }
        } finally {
            // Cleared in finally so the failing client is not left for later tests, even when an
            // assertion throws.
            client.set(null, null);
        }
    }

    /** Articles stored by a first download, the intro marked done. */
    static void storedNews() {
        open(new Intent(RuntimeEnvironment.getApplication(), DownloadingArticles.class), DownloadingArticles.class);
        // Waits until the download has stored at least one article.
        waitFor(() -> Repo.getInstance(RuntimeEnvironment.getApplication()).repoArticles.getCount() > 0);
        prefs().putBoolean(CommonUtills.APP_INTRO_COMPLETED, true);
    }

    @Test
    public void laterStartOpensHomeOnThePushedArticle() throws Exception {
        // Added first so that the newer article added next comes before it and the pushed one is
        // not page 0.
        int named = server().addArticle("2", "Tamil", "1", "Pushed story " + System.nanoTime(), "Body", "#push");
        server().addArticle("2", "Tamil", "1", "Newer story " + System.nanoTime(), "Body", "#push");
        storedNews();
        // The id travels as a string extra.
        Intent push = new Intent().putExtra("articleId", "" + named);
        Intent toHome = next(launch(push));
        assertEquals("" + named, toHome.getStringExtra("articleId"));
        HomeActivity home = open(toHome, HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // vpPager is static, so it refers to the pager of the HomeActivity just built.
        int shown = HomeActivity.vpPager.getCurrentItem();
        assertTrue(shown > 0);
        assertEquals(named, (int) HomeActivity.adapterViewPager.updatedArticleTableList.get(shown).getArticleId());
        TextView headline = HomeActivity.adapterViewPager.getFragment(shown).getView().findViewById(R.id.head_line);
        assertTrue(headline.getText().toString().startsWith("Pushed story"));
    }

    @Test
    public void laterStartsRouteShareAndDeepLinkToTheirArticle() throws Exception {
        server();
        // With the tutorial done, the share extras are forwarded straight to home.
        prefs().putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        Intent share = new Intent().putExtra("shareClick", true).putExtra("shareArticleId", "105").putExtra("shareArticleTitle", "T");
        Intent toHome = next(launch(share));
        assertEquals("105", toHome.getStringExtra("shareArticleId"));
        assertTrue(toHome.getBooleanExtra("shareClick", false));
        // The shared article id is also written to preferences.
        assertEquals("105", prefs().getPrefString(CommonUtills.SHARE_ARTICLE_ID));

        // Intro done, tutorial not: a dynamic link as Play services hands it over (short link as data, deep link
        // in the extra) names the article over the push extra.
        prefs().putBoolean(CommonUtills.TUTORIAL_COMPLETED, false);
        prefs().putBoolean(CommonUtills.APP_INTRO_COMPLETED, true);
        Intent link = new Intent().setData(Uri.parse("https://www.portal.example/s/abc"));
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://www.portal.example/s/abc",
                "https://www.portal.example/news?aid=107&share_type=article", 0, 0L, null, null), link,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // The push extra "999" is set too, yet the id from the link's aid parameter is the one
        // forwarded.
        toHome = next(launch(link.putExtra("articleId", "999")));
        assertEquals("107", toHome.getStringExtra("articleId"));
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
    }

    @Test
    public void appOpenReachesWebEngageLotameAndAnalytics() throws Exception {
        server();
        Analytics analytics = WebEngage.get().analytics();
        // Counts taken before launch, so only entries added by this launch are inspected below.
        int events = analytics.getEvents().size(), screens = analytics.getScreens().size();
        int batches = CrowdControl.SENT_BATCHES.size();
        next(launch(null));
        List<Analytics.Entry> opened = analytics.getEvents().subList(events, analytics.getEvents().size());
        // get() throws if this launch reported no APP_OPEN event.
        Map<String, Object> open = opened.stream().filter(e -> e.name.equals(CommonUtills.APP_OPEN)).findFirst().get().attributes;
        assertEquals(CommonUtills.EVENT_OPENED, open.get(CommonUtills.EVENT_STATUS));
        assertEquals(prefs().getDeviceId(), open.get(CommonUtills.EVENT_DEVICE_ID));
        assertEquals("3.3.1", open.get(CommonUtills.EVENT_APP_VERSION));
        assertEquals("SplashScreen", analytics.getScreens().get(screens).name);
        // The Lotame segment is sent after the splash has already moved on, so the test waits for
        // a new batch.
        waitFor(() -> CrowdControl.SENT_BATCHES.size() > batches);
        assertEquals("seg", CrowdControl.SENT_BATCHES.get(batches).get(0).getKey());
        assertEquals("Android: AppOpen", CrowdControl.SENT_BATCHES.get(batches).get(0).getValue());
        Tracker tracker = NewsApp.tracker();
        assertEquals("3.3.1", tracker.getAppVersion());
        assertTrue(tracker.isAutoActivityTrackingEnabled() && tracker.isExceptionReportingEnabled());

        // The server can turn Lotame off: the next open sends no segment.
        prefs().putBoolean(CommonUtills.ADS_LOTAME, false);
        next(launch(null));
        // Runs what is still posted so a send, if any, would already be recorded before the count
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(batches + 1, CrowdControl.SENT_BATCHES.size());
    }
}
