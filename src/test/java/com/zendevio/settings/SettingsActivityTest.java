/*
 * Robolectric tests of SettingsActivity opened from the home screen's More menu: trending chips, a
 * chip tap that returns articles to home, night mode, the news alerts switch, rate us, and the
 * help and privacy rows. setUp binds NewsAppUtil's static singleton to this test's application and
 * marks the tutorials completed. openFromHome() follows the real path through the popup menu and
 * builds Settings from the intent home started. It keeps home's controller and that intent so
 * tests can build more Settings instances and hand a result back to home. Only tests that read the
 * server's store call server().
 */
package com.zendevio.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.securepreferences.SecurePreferences;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.fcm.RegistrationIntentService;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.ui.progress.SpinKitView;
import com.zendevio.util.ui.progress.Sprite;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import stubserver.Store;

public class SettingsActivityTest extends AppTest {

    /** Play services are present on a phone that gets pushes; Robolectric has no Play services package. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return 0; // ConnectionResult.SUCCESS
        }
    }

    private Application app;
    private Store store;
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    /**
     * The intent and request code home used to start Settings; reused to build further Settings
     * screens and to deliver a result back to home.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() throws Exception {
        // Not server() here: the push test runs in a sandbox of its own (its shadow), where the server that
        // the other sandbox started answers too; the tests that read the server's store start it.
        app = RuntimeEnvironment.getApplication();
        // NewsAppUtil keeps its context and secure prefs in a static singleton: bind it to this test's app.
        Field instance = NewsAppUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With the field cleared, getInstance creates a new singleton bound to this test's
        // application.
        NewsAppUtil.getInstance(app);
        Sharedpreference prefs = new Sharedpreference(app);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
    }

    private SecurePreferences secure() {
        return NewsAppUtil.getInstance(app).getSecurePrefs();
    }

    /** Home screen -> More -> Settings, started for result 3 with the home screen's extras. */
    private SettingsActivity openFromHome() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        home.findViewById(R.id.txt_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item whose id is 1, the Settings entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3, opened.requestCode);
        assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Home is paused as it would be when Settings covers it; tests resume it later to apply a
        // result.
        homeController.pause();
        return Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
    }

    private static ChipCloud chipsOf(SettingsActivity s) {
        ChipCloud chips = s.findViewById(R.id.chip_cloud);
        // The chips arrive after the server's trending reply, so the wait lasts until at least one
        // chip exists.
        waitFor(() -> chips.getChipCount() > 0);
        return chips;
    }

    @Test
    public void showsServersTrendingWordsAsChipsOrSaysOffline() {
        server();
        SettingsActivity s = openFromHome();
        SpinKitView spinner = s.findViewById(R.id.progressbar1);
        assertEquals(app.getColor(R.color.colorAccent), ((Sprite) spinner.getIndeterminateDrawable()).getColor());
        ChipCloud chips = chipsOf(s);
        // The server's most used tags (at most 10, "#civic" the most used of the seed), each with a "#".
        assertEquals(10, chips.getChipCount());
        assertEquals("#civic", chips.getChipText(0));
        assertEquals(View.GONE, spinner.getVisibility());

        // With no active network, a new Settings screen built from the same intent checks
        // connectivity during setup, so the toast and the hidden trending section can be asserted
        // straight away.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingsActivity offline = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.trending_text).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.trending_layout).getVisibility());
    }

    @Test
    public void chipLoadsItsArticlesAndHomeShowsThem() {
        store = server();
        SettingsActivity s = openFromHome();
        ChipCloud chips = chipsOf(s);
        String word = chips.getChipText(0);
        // An error status from the server: a message, and Settings stays open for another tap.
        ApiInterface working = s.apiService;
        // The failing client makes the tap on the second chip take the error branch.
        s.apiService = SearchActivityTest.failing();
        chips.getChildAt(1).performClick();
        waitFor(() -> "No Trending Articles to display".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, s.findViewById(R.id.progressbar).getVisibility());
        assertFalse(s.isFinishing());
        s.apiService = working;
        chips.getChildAt(0).performClick();
        SpinKitView progress = s.findViewById(R.id.progressbar);
        assertEquals(app.getColor(R.color.colorAccent), ((Sprite) progress.getIndeterminateDrawable()).getColor());
        waitFor(s::isFinishing);
        assertEquals(3, shadowOf(s).getResultCode());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(word, result.getStringExtra("trendword"));

        // The "#" is dropped from the chip, for example "#civic" gives "civic". The count covers
        // stored articles whose title contains the word regardless of case, or whose
        // comma-separated tags include "#" + word; home is expected to show at most ten of them.
        String w = word.substring(1);
        long onServer = store.articles().stream().filter(a -> a.get("article_title").toLowerCase(Locale.ROOT).contains(w)
                || Arrays.stream(a.get("atag").split(",")).anyMatch(t -> t.strip().equalsIgnoreCase("#" + w))).count();
        // The result is handed to home as the platform would when Settings finishes, and resuming
        // home applies it.
        shadowOf(home).receiveResult(opened.intent, 3, result);
        homeController.resume();
        assertEquals(word, ((TextView) home.findViewById(R.id.categoryName)).getText().toString());
        List<UpdatedArticleTable> shown = HomeActivity.adapterViewPager.updatedArticleTableList;
        assertEquals(Math.min(10, onServer), shown.size());
        for (UpdatedArticleTable a : shown) {
            assertTrue(a.getArticleTag().contains("#" + w) || a.getArticleTitle().toLowerCase(Locale.ROOT).contains(w));
            // Each article shown must also be saved in the local repository.
            assertTrue(Repo.getInstance(app).repoArticles.isArticleExist(a.getArticleId()));
        }
    }

    @Test
    public void nightModeIsStoredRecoloursSettingsAndHomePagesFollow() throws Exception {
        Map<String, String> tamil = server().articles().stream().filter(a -> "Tamil".equals(a.get("language"))).findFirst().get();
        // One Tamil article from the server is saved locally so the home pager has a page whose
        // arguments can be checked.
        Repo.getInstance(app).repoArticles.update(new UpdatedArticleTable().fromJSON(new JSONObject(tamil)));
        SettingsActivity s = openFromHome();
        assertTrue(HomeActivity.adapterViewPager.getItem(0).getArguments().getBoolean("toggle"));
        SwitchCompat night = s.findViewById(R.id.nighton);
        assertFalse(night.isChecked());
        assertEquals(Color.WHITE, ((ColorDrawable) s.findViewById(R.id.nested_scroll).getBackground()).getColor());

        // The switch stores "toggle" as true in the secure preferences, clears HomeActivity's
        // static themeRes and recolours Settings at once.
        night.performClick();
        assertTrue(secure().getBoolean("toggle", false));
        assertFalse(HomeActivity.themeRes);
        assertEquals(app.getColor(R.color.cod_gray), ((ColorDrawable) s.findViewById(R.id.nested_scroll).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) s.findViewById(R.id.txt_night_mode)).getCurrentTextColor());

        s.findViewById(R.id.rl_back).performClick();
        assertTrue(s.isFinishing());
        // After resuming, home's pager still uses the static adapter, and its first page's
        // "toggle" argument is now false.
        homeController.resume();
        ViewPager pager = home.findViewById(R.id.vertical_view_pager);
        assertSame(HomeActivity.adapterViewPager, pager.getAdapter());
        assertFalse(HomeActivity.adapterViewPager.getItem(0).getArguments().getBoolean("toggle"));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void newsAlertsSwitchStoresStateAndRegistersOrUnregisters() {
        SettingsActivity s = openFromHome();
        Sharedpreference prefs = new Sharedpreference(app);
        SwitchCompat push = s.findViewById(R.id.push_manage);
        assertFalse(push.isChecked());
        // Services started earlier are cleared, so getNextStartedService returns only what the
        // switch starts.
        shadowOf(app).clearStartedServices();

        push.performClick(); // on, no push key yet: register
        assertTrue(prefs.getBoolean(CommonUtills.IS_ACTIVE, false));
        assertEquals("set", secure().getString("pushEnabled", "notSet"));
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // commit writes the key at once, so the next toggle already sees it.
        secure().edit().putString("push_news_key", "key-1").commit();
        push.performClick(); // off with a key: the service unregisters
        assertFalse(prefs.getBoolean(CommonUtills.IS_ACTIVE, true));
        assertEquals("unset", secure().getString("pushEnabled", "notSet"));
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        push.performClick(); // on while a key is stored: nothing to register
        assertTrue(prefs.getBoolean(CommonUtills.IS_ACTIVE, false));
        // A null means no service was started.
        assertNull(shadowOf(app).getNextStartedService());
        // A new Settings screen reads the stored state and shows the switch on.
        assertTrue(((SwitchCompat) Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get()
                .findViewById(R.id.push_manage)).isChecked());
    }

    @Test
    public void rateUsOpensStoreAppOrElseWebStore() {
        SettingsActivity s = openFromHome();
        s.findViewById(R.id.rateus).performClick();
        Intent store = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first tap opens the store app's link; by default Robolectric records a started
        // intent even when no activity resolves it.
        assertEquals("market://details?id=com.zendevio", store.getDataString());

        // No store app: only a browser answers the web link.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendevio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser.example";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        s.findViewById(R.id.rateus).performClick();
        assertEquals(web.getData(), shadowOf(s).getNextStartedActivity().getData());
        // Falling back to the web link leaves Settings open.
        assertFalse(s.isFinishing());
    }

    @Test
    public void helpAndPrivacyRowsOpenTheirPages() {
        SettingsActivity s = openFromHome();
        s.findViewById(R.id.help_text).performClick();
        Intent help = shadowOf(s).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Opening Help also finishes Settings, so a second Settings screen is built for the
        // privacy row.
        assertTrue(s.isFinishing());

        SettingsActivity s2 = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        s2.findViewById(R.id.privacy_policy).performClick();
        Intent policy = shadowOf(s2).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        assertTrue(s2.isFinishing());
    }
}
