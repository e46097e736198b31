/*
 * End-to-end tests of the home news pager under Robolectric. Before each test, homeReady() calls
 * server() from AppTest, marks both tutorials done and clears SearchActivity's static search
 * flags. Tests fetch replies through the app's Retrofit ApiInterface, turn them into rows as the
 * app does, store the ones they pick, open HomeActivity with launch extras, and inspect its static
 * pager, adapter and position. Helpers move the pager with goTo or a synthetic touch drag, and
 * waitFor blocks on background loads. Flows through other screens capture the started intent and
 * feed the result back with receiveResult.
 */
package com.zendevio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.gson.Gson;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.category.CategoryFragment;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.Category;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.CategoryDetails;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SearchActivity;
import com.zendevio.settings.SettingsActivity;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import retrofit2.Call;

/**
 * Most assertions read HomeActivity's static adapterViewPager, vpPager and currentPos, so they
 * reflect the activity opened last.
 */
public class HomeActivityTest extends AppTest {

    /** Title word of the articles that only the trend-word paging test reads (English, no tags). */
    static final String PAGING_WORD = "thomepaging";

    @Before
    public void setUp() {
        homeReady();
    }

    /** The stand-in server up, the tutorial done and no search pending: the home screen opens on its feed. */
    public static void homeReady() {
        server();
        prefs().putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs().putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        // Both flags are static, so they are cleared before each test rather than left at whatever
        // an earlier test set.
        SearchActivity.isSearchResult = false;
        SearchActivity.firstValue = false;
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static Sharedpreference prefs() { return new Sharedpreference(app()); }

    static ApiInterface api() {
        NewsAppUtil.getInstance(app());
        return RetrofitAPIClient.getClient(app()).create(ApiInterface.class);
    }

    /** A server reply turned into rows as the app does it (Gson, fromJSON, category id, insert type "0"). */
    static List<UpdatedArticleTable> rows(Call<NewsArticle> call) throws Exception {
        NewsArticle reply = call.execute().body();
        // A non-null bpath is saved under B_PATH; a reply without one leaves the stored value as
        // it was.
        if (reply.getBpath() != null) prefs().setPrefString(CommonUtills.B_PATH, reply.getBpath());
        List<UpdatedArticleTable> rows = new ArrayList<>();
        for (ArticleDetails details : reply.getAlist()) {
            UpdatedArticleTable row = new UpdatedArticleTable().fromJSON(new JSONObject(new Gson().toJson(details)));
            row.setCategoryId(details.getCategoryId());
            row.setInsert_type("0");
            rows.add(row);
        }
        return rows;
    }

    /** Stores the articles of the server's newarticle reply that keep accepts, as the download screen does. */
    static void store(Predicate<UpdatedArticleTable> keep) throws Exception {
        // Every caller fetches the full newarticle reply and lets the predicate pick rows. Tests
        // can thus hold back articles the screen must fetch itself, such as ids below 115 or id
        // 122.
        for (UpdatedArticleTable row : rows(api().getLatestArticle(NewsAppUtil.getDeviceId(), BaseRequest.APP_VERSION))) {
            if (keep.test(row)) Repo.getInstance(app()).repoArticles.update(row);
        }
    }

    /** Stores the server's category list as the download screen does. */
    static void storeCategories() throws Exception {
        for (CategoryDetails details : api().getArticleCategory(NewsAppUtil.getDeviceId(), "category_list", BaseRequest.APP_VERSION).execute().body().getClist()) {
            Repo.getInstance(app()).repoCategories.insert(new Category().fromJSON(new JSONObject(new Gson().toJson(details))));
        }
    }

    static List<UpdatedArticleTable> stored(String language) {
        // The Tamil rows, newest first, are what the All News feed shows, as the first test checks
        // against shownIds.
        return Repo.getInstance(app()).repoArticles.getAllArticlesByDescenDateTime(language);
    }

    static HomeActivity open(Intent intent) {
        // setup runs the activity through resume; idling the main looper then lets posted work,
        // such as building pages, finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static HomeActivity openOn(String articleId) {
        return open(new Intent(app(), HomeActivity.class).putExtra("articleId", articleId));
    }

    static List<Integer> ids(List<UpdatedArticleTable> list) {
        List<Integer> ids = new ArrayList<>();
        for (UpdatedArticleTable a : list) ids.add(a.getArticleId());
        return ids;
    }

    /**
     * Reads the list the static adapter holds, so it reflects the last opened HomeActivity.
     */
    static List<Integer> shownIds() { return ids(HomeActivity.adapterViewPager.updatedArticleTableList); }

    static HomeContentFragment currentPage() {
        return HomeActivity.adapterViewPager.getFragment(HomeActivity.vpPager.getCurrentItem());
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** Moves the pager to position, as a reader who swipes there, and lets the pages build. */
    static void goTo(int position) {
        // false jumps straight to the page without a scroll animation, and idling runs the page
        // building that follows.
        HomeActivity.vpPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag from near the bottom of the pager to near its top. */
    static void swipeUp(View pager) {
        // All events share down time t. Moves are 30 ms apart and step from 90% of the height to
        // 10% in 8% steps, so the finger lifts 330 ms later near the top.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, h = pager.getHeight();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.9f, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, h * (0.9f - 0.08f * i), 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, h * 0.1f, 0));
        // 120 frames of 16 ms give about 1.9 seconds to settle, with computeScroll called by hand
        // since nothing draws the pager.
        for (int frame = 0; frame < 120; frame++) { // the frames that a screen would draw while the page settles
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The page's article is laid out where the pager is, fully visible. */
    static void assertDrawn(HomeContentFragment page, UpdatedArticleTable article) {
        View view = page.getView();
        assertEquals(article.getArticleTitle(), text(view, R.id.head_line));
        Rect shown = new Rect(), pager = new Rect();
        // getGlobalVisibleRect returns false when nothing is visible. The rect must equal the
        // pager's own, so a page only partly scrolled in fails.
        assertTrue(view.getGlobalVisibleRect(shown));
        HomeActivity.vpPager.getGlobalVisibleRect(pager);
        assertEquals(pager, shown);
        // Full alpha rules out a page still drawn transparent after the move.
        assertEquals(1f, view.getAlpha(), 0f);
    }

    @Test
    public void opensOnTheNamedArticleDrawsItAndSwipesToTheNext() throws Exception {
        // Everything is stored, so 110 is in the local Tamil list and its index gives the expected
        // pager position.
        store(a -> true);
        List<UpdatedArticleTable> tamil = stored("Tamil");
        int at = ids(tamil).indexOf(110);
        // pushClick with articleId 110 must open the pager at that article rather than at the top.
        HomeActivity home = open(new Intent(app(), HomeActivity.class)
                .putExtra("articleId", "110").putExtra("pushClick", true).putExtra("articleTitle", "x"));

        assertEquals("All News", text(home.findViewById(android.R.id.content), R.id.categoryName));
        assertNotNull(home.findViewById(R.id.refresh_icon));
        assertEquals(ids(tamil), shownIds());
        assertEquals(at, HomeActivity.vpPager.getCurrentItem());
        assertDrawn(currentPage(), tamil.get(at));
        assertTrue(text(currentPage().getView(), R.id.cdate).endsWith("ago"));

        // One swipe up moves one page forward, to at + 1, in both the pager and
        // HomeActivity.currentPos.
        swipeUp(HomeActivity.vpPager);
        assertEquals(at + 1, HomeActivity.vpPager.getCurrentItem());
        assertEquals(at + 1, HomeActivity.currentPos);
        assertDrawn(currentPage(), tamil.get(at + 1));
    }

    @Test
    public void sharedArticleOpensAndGoesToTheShareSheet() throws Exception {
        store(a -> true);
        // Sharing writes an image to external storage, so the write permission is granted and
        // storage is mounted before opening.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = open(new Intent(app(), HomeActivity.class).putExtra("shareClick", true)
                .putExtra("shareArticleId", "105").putExtra("shareArticleTitle", "t").putExtra("pushClick", true));

        // shareClick opens on article 105 and at once starts a chooser wrapping a SEND intent
        // whose text is the title, a newline and the URL.
        assertEquals(105, (int) shownIds().get(HomeActivity.vpPager.getCurrentItem()));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        UpdatedArticleTable article = currentPage().updatedArticleTable;
        assertEquals(article.getArticleTitle() + "\n" + article.getArticleUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
        // myPic/news_share.png must be non-empty, showing the page image was written for the
        // share.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "myPic/news_share.png").length() > 0);

        // The page's own share button leads to a chooser as well.
        home.findViewById(R.id.txt_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void olderAllNewsArticlesComeFromTheServerAtTheEnd() throws Exception {
        // Only ids from 115 up are stored, leaving the older articles for the screen to fetch at
        // the end of the list.
        store(a -> a.getArticleId() >= 115);
        openOn(null);
        int before = shownIds().size();
        String last = String.valueOf(shownIds().get(before - 1));
        // Reaching the last page makes the screen load older articles after the last shown id;
        // waitFor blocks until the list grows.
        goTo(before - 1);
        waitFor(() -> shownIds().size() > before);

        // The same call with the same last id gives the expected tail. Non-Tamil rows are removed
        // because the feed shows only the selected language.
        List<UpdatedArticleTable> reply = rows(api().getLatestNewsBasedonLID(NewsAppUtil.getDeviceId(), last, BaseRequest.APP_VERSION));
        reply.removeIf(a -> !"Tamil".equals(a.getLanguage()));
        List<Integer> older = ids(reply);
        assertEquals(older, shownIds().subList(before, shownIds().size()));
        // The fetched articles are stored locally too, not only shown.
        assertTrue(Repo.getInstance(app()).repoArticles.isArticleExist(older.get(0)));
    }

    @Test
    public void olderCategoryArticlesComeFromTheServerAtTheEnd() throws Exception {
        store(a -> a.getArticleId() >= 115);
        // NEWS_CATEGORY Business and the stored category list open the screen on that category.
        // Its articles 110 and 102 are below 115, so they must come from the server, all with
        // category id 2.
        prefs().setPrefString(CommonUtills.NEWS_CATEGORY, "Business");
        storeCategories();
        HomeActivity home = openOn(null);

        assertEquals("Business", text(home.findViewById(android.R.id.content), R.id.categoryName));
        waitFor(() -> shownIds().contains(110) && shownIds().contains(102));
        for (UpdatedArticleTable a : HomeActivity.adapterViewPager.updatedArticleTableList) {
            assertEquals("2", a.getCategoryId());
        }
        assertTrue(Repo.getInstance(app()).repoArticles.isArticleExist(102));
    }

    @Test
    public void settingsTrendingWordShowsTheStoredTrendingArticles() throws Exception {
        store(a -> true);
        HomeActivity home = openOn(null);
        // Menu item 1 starts SettingsActivity on page 0 with category id 1000.
        home.findViewById(R.id.txt_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(1, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("currentPage", -1));
        assertEquals("1000", started.getStringExtra("categoryid"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        ChipCloud chips = settings.findViewById(R.id.chip_cloud);
        waitFor(() -> chips.getChipCount() > 0);
        // The first chip's word is kept to check the home title after the tap.
        String word = chips.getChipText(0);
        chips.getChildAt(0).performClick();
        waitFor(settings::isFinishing);
        // Tapping a trending chip finishes settings with result code 3, which home takes as a
        // trending pick.
        assertEquals(3, shadowOf(settings).getResultCode());

        shadowOf(home).receiveResult(started, 3, shadowOf(settings).getResultIntent());
        assertEquals(word, text(home.findViewById(android.R.id.content), R.id.categoryName));
        // The picked articles come back from UPDATED_ARTICLES as JSON and must lead the shown list
        // in the same order.
        UpdatedArticleTable[] trending = new Gson().fromJson(prefs().getPrefString(CommonUtills.UPDATED_ARTICLES), UpdatedArticleTable[].class);
        assertEquals(ids(java.util.Arrays.asList(trending)), shownIds().subList(0, trending.length));
    }

    @Test
    public void searchTrendWordShowsItsArticlesAndPagesThroughAll() throws Exception {
        List<Map<String, String>> matches = new ArrayList<>();
        // Collects the server articles whose title holds PAGING_WORD and tops them up to 21 with
        // English category 6 articles, so the paging loop below has rows to load.
        for (Map<String, String> a : server().articles()) {
            if (a.get("article_title").contains(PAGING_WORD)) matches.add(a);
        }
        for (int i = matches.size(); i < 21; i++) {
            matches.add(server().addArticle(Map.of("cid", "6", "language", "English", "article_title", "Story " + i + " of the " + PAGING_WORD + " series")));
        }
        // English is selected because every paging article is English.
        prefs().setPrefString(CommonUtills.LANGUAGE_SELECTED, "English");
        store(a -> true);
        HomeActivity home = openOn(null);
        home.findViewById(R.id.txt_search).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        // What the search screen leaves for a tapped trending word: its first page and the word.
        List<UpdatedArticleTable> firstPage = rows(api().getTrendingArticles(PAGING_WORD));
        // On result code 13, home shows the trend word as its title and firstPage as its list, as
        // asserted right after.
        prefs().setPrefString(CommonUtills.NEWS_CATEGORY, "TrendingArticle");
        prefs().setPrefString(CommonUtills.TREND_WORD, PAGING_WORD);
        prefs().setPrefString(CommonUtills.UPDATED_ARTICLES, new Gson().toJson(firstPage));
        shadowOf(home).receiveResult(started, 13, new Intent().putExtra("trendword", PAGING_WORD));

        assertEquals(PAGING_WORD, text(home.findViewById(android.R.id.content), R.id.categoryName));
        assertEquals(ids(firstPage), shownIds());
        // Each round goes to the second-to-last page, which must load the next page of trend
        // results. The loop ends once as many ids are shown as there are matches.
        while (shownIds().size() < matches.size()) {
            int size = shownIds().size();
            goTo(size - 2);
            waitFor(() -> shownIds().size() > size);
        }
        // Counting distinct ids checks that no article came back on two pages.
        assertEquals(matches.size(), new java.util.HashSet<>(shownIds()).size());
    }

    @Test
    public void menuButtonOpensTheCategoryMenuThroughThePage() throws Exception {
        store(a -> true);
        HomeActivity home = openOn("104");
        // The menu button must add CategoryFragment under the tag Categories Fragment.
        home.findViewById(R.id.img_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Categories Fragment") instanceof CategoryFragment);
    }

    @Test
    public void newArticleCountAndRefreshShowTheNewArticle() throws Exception {
        // Article 122 is held back so it can arrive later as the new article.
        store(a -> a.getArticleId() != 122);
        ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup();
        HomeActivity home = shown.get();
        assertFalse(shownIds().contains(122));

        store(a -> a.getArticleId() == 122);
        prefs().setPrefString(CommonUtills.UPDATED_COUNT, "1"); // the poller stores the count it broadcasts
        // The UPDATEARTICLE broadcast with count 1 makes the header read 1 new.
        home.sendBroadcast(new Intent("UPDATEARTICLE").putExtra("count", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 new", text(home.findViewById(android.R.id.content), R.id.stories_count));

        // Refresh reloads from the database, after which 122 is shown in newest-first Tamil order.
        home.findViewById(R.id.refresh_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ids(stored("Tamil")), shownIds());
        // After refresh and a resume, the header reads Refresh instead of a count.
        shown.pause().resume();
        assertEquals("Refresh", text(home.findViewById(android.R.id.content), R.id.stories_count));

        // The count that the poller stores in My Genre mode, without a broadcast, shows when home is back in front.
        prefs().setPrefString(CommonUtills.UPDATED_COUNT, "1");
        shown.pause().resume();
        assertEquals("1 new", text(home.findViewById(android.R.id.content), R.id.stories_count));
    }

    @Test
    public void screenViewsAreSentWhenTrackingIsOn() throws Exception {
        store(a -> true);
        // V_BEAT set to Y turns tracking on; only hits after the count taken here are checked.
        prefs().setPrefString(CommonUtills.V_BEAT, "Y");
        int hits = server().trackingHits().size();
        openOn("109");
        waitFor(() -> server().trackingHits().size() > hits);
        List<Map<String, String>> sent = server().trackingHits().subList(hits, server().trackingHits().size());
        // If no hit has aid 109 and sname Home, the message lists what was sent.
        assertTrue(sent.toString(), sent.stream().anyMatch(h -> "109".equals(h.get("aid")) && "Home".equals(h.get("sname"))));
    }

    @Test
    public void nightModePagesAreDark() throws Exception {
        store(a -> true);
        // Night mode is the toggle flag in the secure prefs; HomeActivity.themeRes is then FALSE
        // and pages use cod_gray.
        NewsAppUtil.getInstance(app()).getSecurePrefs().edit().putBoolean("toggle", true).commit();
        openOn(null);
        assertEquals(Boolean.FALSE, HomeActivity.themeRes);
        assertEquals(app().getColor(R.color.cod_gray),
                ((android.graphics.drawable.ColorDrawable) currentPage().getView().findViewById(R.id.cl_root).getBackground()).getColor());
    }

    @Test
    public void ratePromptAppearsAWeekAfterTheFirstLaunch() throws Exception {
        store(a -> true);
        // A first launch eight days back is more than a week, so opening shows the rate dialog
        // with its rate-now button.
        prefs().setLong("date_firstlaunch", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        openOn(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_rate_now));
    }

    @Test
    public void bookmarkAndLikeStoreRowsAndOpenTheirLists() throws Exception {
        store(a -> true);
        HomeActivity home = openOn("107");
        View root = home.findViewById(android.R.id.content);
        // Tapping both buttons on article 107 stores a bookmark and a like under its category, 7.
        home.findViewById(R.id.txt_bookmark).performClick();
        home.findViewById(R.id.txt_like).performClick();
        assertEquals("Bookmarked", text(root, R.id.txt_bookmark));
        assertEquals("Liked", text(root, R.id.txt_like));
        assertEquals(1, Repo.getInstance(app()).repoBookmarks.getArticleBycIDandaID("7", "107").size());
        assertEquals(1, Repo.getInstance(app()).repoLike.getArticleBycIDandaID("7", "107").size());

        home.findViewById(R.id.txt_more).performClick();
        // Menu item 2 switches to the Bookmarks list, which holds only 107.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        assertEquals("Bookmarks", text(root, R.id.categoryName));
        assertEquals(List.of(107), shownIds());

        // Unbookmarking 107 from that list deletes its row. With no bookmarks left, item 2 leaves
        // the title at All News.
        home.findViewById(R.id.txt_bookmark).performClick();
        assertTrue(Repo.getInstance(app()).repoBookmarks.getArticleBycIDandaID("7", "107").isEmpty());
        home.findViewById(R.id.txt_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        assertEquals("All News", text(root, R.id.categoryName));
        home.findViewById(R.id.txt_more).performClick();
        // Item 3 opens the liked list, which still holds 107.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
        assertEquals("Liked Articles", text(root, R.id.categoryName));
        assertEquals(List.of(107), shownIds());
    }
}
