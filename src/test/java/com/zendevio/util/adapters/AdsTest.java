/*
 * Tests how the two home pagers, NewsAdapter on HomeActivity and NewsAdapterViewPager2, place ad
 * pages and interstitials. Articles come from the server's newarticle reply through storeArticles,
 * adSwitches writes the intervals and ad type to preferences, and openHome builds a new
 * HomeActivity so its adapter reads them; page moves the static pager and returns the fragment
 * built there, whose arguments say whether it is an ad or which article it shows. Tests cover
 * banner requests and click events, server settings reaching preferences through the first-start
 * and push downloads, slot kinds and article shifts per interval, that ads never drop an article,
 * and the trend and search lists.
 */
package com.zendevio.util.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.webengage.sdk.android.Analytics;
import com.webengage.sdk.android.WebEngage;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeActivity;
import com.zendevio.home.HomeActivityTest;
import com.zendevio.home.HomeContentFragment;
import com.zendevio.home.OldArticleInterface;
import com.zendevio.home.NotificationArticleDownloadActivity;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SearchActivity;
import com.zendevio.splash.SplashActivityTest;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

public class AdsTest extends AppTest {

    @Before
    public void setUp() {
        HomeActivityTest.homeReady();
        WebEngage.reset();
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static Sharedpreference prefs() { return new Sharedpreference(app()); }

    /** Stores the server's newarticle reply as the download screen does. */
    static void storeArticles() throws Exception {
        // Gives NewsAppUtil a context so getDeviceId can answer.
        NewsAppUtil.getInstance(app());
        ApiInterface api = RetrofitAPIClient.getClient(app()).create(ApiInterface.class);
        // A synchronous call; body() is null on an error status and the loop then throws.
        for (ArticleDetails details : api.getLatestArticle(NewsAppUtil.getDeviceId(), BaseRequest.APP_VERSION).execute().body().getAlist()) {
            // The reply object goes through Gson JSON to become a row of the stored type.
            UpdatedArticleTable row = new UpdatedArticleTable().fromJSON(new JSONObject(new Gson().toJson(details)));
            row.setCategoryId(details.getCategoryId());
            row.setInsert_type("0");
            Repo.getInstance(app()).repoArticles.update(row);
        }
    }

    static List<UpdatedArticleTable> stored() {
        // Newest first, the order the pagers show, so a page index maps to a list index.
        return Repo.getInstance(app()).repoArticles.getAllArticlesByDescenDateTime("Tamil");
    }

    static HomeActivity openHome() {
        // A new activity each call; the static vpPager and adapterViewPager then refer to this
        // one's pager and adapter.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The page the pager builds at position, once the reader has moved there. */
    static HomeContentFragment page(int position) {
        // No smooth scroll; the idle lets the pager create the fragment and its view.
        HomeActivity.vpPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return HomeActivity.adapterViewPager.getFragment(position);
    }

    /**
     * getBoolean returns false when the argument is absent.
     */
    static boolean isAd(Fragment page) { return page.getArguments().getBoolean("isAd"); }

    static UpdatedArticleTable article(Fragment page) {
        // Null on ad pages, which carry no article.
        return (UpdatedArticleTable) page.getArguments().getSerializable(UpdatedArticleTable.class.getName());
    }

    static PublisherAdView banner(HomeContentFragment page) { return page.getView().findViewById(R.id.dpf_add_view); }

    @Test
    public void everyPageRequestsTheBannerAndABannerClickIsReported() throws Exception {
        storeArticles();
        openHome();
        for (int position : new int[]{0, 1}) {
            PublisherAdView banner = banner(page(position));
            assertEquals(app().getString(R.string.home_dfp_banner_ad_unit_id), banner.getAdUnitId());
            // The sizes must be requested in exactly this order.
            assertArrayEquals(new AdSize[]{AdSize.BANNER, AdSize.SMART_BANNER}, banner.getAdSizes());
            assertTrue(banner.isLoading());
        }
        HomeContentFragment page = page(1);
        UpdatedArticleTable shown = article(page);
        // Calling the listener directly stands in for a tap on the banner.
        banner(page).getAdListener().onAdClicked();
        Analytics.Entry click = WebEngage.get().analytics().getEvents().stream()
                .filter(e -> e.name.equals(CommonUtills.EVENT_DFP_ADD_CLICK)).findFirst().get();
        assertEquals(String.valueOf(shown.getArticleId()), click.attributes.get(CommonUtills.EVENT_ARTICLE_ID));
        assertEquals(shown.getArticleTitle(), click.attributes.get(CommonUtills.EVENT_ARTICLE_TITLE));
        assertEquals(shown.getCategoryId(), click.attributes.get(CommonUtills.EVENT_CATEGORY_ID));
        assertEquals(prefs().getDeviceId(), click.attributes.get(CommonUtills.EVENT_DEVICE_ID));
    }

    @Test
    public void serverAdSwitchesReachTheAppThroughItsDownloads() throws Exception {
        // Native ads every 4 pages, interstitials every 3, ad type 2, and screen tracking on.
        Map.of("fnat", "Y", "fint", "Y", "fnatc", "4", "fintc", "3", "adtype", "2", "vbeat", "Y").forEach(server()::setSetting);
        // Baseline, so only hits made after the start are searched below.
        int hits = server().trackingHits().size();
        prefs().putBoolean(CommonUtills.TUTORIAL_COMPLETED, false); // a first start
        SplashActivityTest.firstStart();
        shadowOf(Looper.getMainLooper()).idle();
        // FINTC arrives through the first-start download, not through adSwitches.
        assertEquals("3", prefs().getPrefString(CommonUtills.FINTC));
        assertEquals(2, NewsAppUtil.isAdType());
        assertTrue(NewsAppUtil.fbNativeAdisActive() && NewsAppUtil.fbInterstitialAdisActive());
        for (int p = 0; p < 9; p++) {
            assertEquals("page " + p, HomeActivity.adapterViewPager.getItemViewType(p) == 1, isAd(page(p)));
        }
        // With fnatc 4, pages 4 and 8 are ad pages.
        assertTrue(isAd(page(4)) && isAd(page(8)));
        // Screen tracking is on: the page the reader moved to is reported to the server.
        String moved = String.valueOf(article(page(1)).getArticleId());
        waitFor(() -> server().trackingHits().subList(hits, server().trackingHits().size()).stream().anyMatch(h -> moved.equals(h.get("aid"))));

        // The push download stores the switches of its own reply.
        server().setSetting("fnatc", "6");
        // This overload returns the stored fields; the article id is passed on as a string extra.
        String pushed = server().addArticle(Map.of("cid", "3", "article_title", "Pushed")).get("article_id");
        Intent tap = new Intent(app(), NotificationArticleDownloadActivity.class)
                .putExtra("articleId", pushed).putExtra("pushClick", true).putExtra("shareArticleTitle", "t");
        Robolectric.buildActivity(NotificationArticleDownloadActivity.class, tap).setup();
        // FNATC turns 6 only through the push download's reply.
        waitFor(() -> "6".equals(prefs().getPrefString(CommonUtills.FNATC)));
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the runtime class itself; a field from a superclass
        // throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void adSwitches(String fnat, String fnatc, String adType, String fint, String fintc) {
        prefs().setPrefString(CommonUtills.FNAT, fnat);
        prefs().setPrefString(CommonUtills.FNATC, fnatc);
        prefs().setPrefString(CommonUtills.AD_TYPE, adType);
        prefs().setPrefString(CommonUtills.FINT, fint);
        prefs().setPrefString(CommonUtills.FINTC, fintc);
    }

    /** Pages 0..7 with an ad every third page: the articles in order, skipping the ad slots. */
    static final int[] EVERY_THIRD = {0, 1, 2, -1, 3, 4, -1, 5};

    /**
     * Pages visited are those in expected; a negative entry must be an ad, any other must show
     * that stored article.
     */
    static void assertPages(int[] expected, List<UpdatedArticleTable> articles, IntFunction<? extends Fragment> pages) {
        for (int p = 0; p < expected.length; p++) {
            Fragment page = pages.apply(p);
            assertEquals("page " + p, expected[p] < 0, isAd(page));
            if (expected[p] >= 0) assertEquals("page " + p, articles.get(expected[p]).getArticleId(), article(page).getArticleId());
        }
    }

    @Test
    public void pagersPlaceAdPagesAndInterstitialsAtTheServerIntervals() throws Exception {
        storeArticles();
        List<UpdatedArticleTable> articles = stored();
        // Native ads off: pages map one to one to articles and no interstitial is requested.
        adSwitches("N", "3", "2", "N", "2");
        openHome();
        assertPages(new int[]{0, 1, 2, 3, 4, 5, 6, 7}, articles, AdsTest::page);
        assertNull(field(HomeActivity.adapterViewPager, "interstitialAd"));

        // DFP: an ad page every third page; it shows the ad slots, asks the template loader and keeps the banner.
        adSwitches("Y", "3", "2", "N", "0");
        openHome();
        assertPages(EVERY_THIRD, articles, AdsTest::page);
        HomeContentFragment ad = page(3);
        assertEquals(View.GONE, ad.getView().findViewById(R.id.txt_post_content).getVisibility());
        assertEquals(View.VISIBLE, ad.getView().findViewById(R.id.native_ad_media).getVisibility());
        assertTrue(banner(ad).isLoading());

        // Facebook: ad pages only while its ads are allowed to load.
        adSwitches("Y", "3", "1", "N", "0");
        openHome();
        // Ad type 1 without AD_LOADING gives no ad pages.
        assertPages(new int[]{0, 1, 2, 3, 4}, articles, AdsTest::page);
        prefs().putBoolean(CommonUtills.AD_LOADING, true);
        openHome();
        assertPages(EVERY_THIRD, articles, AdsTest::page);

        // Interstitials: one is requested when the pager builds the page at the interval.
        adSwitches("N", "0", "0", "Y", "4");
        HomeActivity home = openHome();
        // At page 2 the pager builds neighbours up to page 3 only, so no interstitial yet.
        page(2);
        assertNull(field(HomeActivity.adapterViewPager, "interstitialAd"));
        // Moving to page 3 also builds page 4, the interval, as a neighbour, which requests the
        // interstitial.
        page(3);
        assertTrue(field(HomeActivity.adapterViewPager, "interstitialAd") instanceof InterstitialAd);
        // Interstitials add no pages: articles stay in order.
        assertPages(new int[]{0, 1, 2, 3, 4, 5}, articles, AdsTest::page);

        // The ViewPager2 adapter: the same ad pages, and interstitials at their interval.
        adSwitches("Y", "3", "2", "N", "0");
        // createFragment is called directly, with no pager around it; home serves as both context
        // and host.
        NewsAdapterViewPager2 pager2 = new NewsAdapterViewPager2(home, home, false, true, "1000", null);
        assertPages(EVERY_THIRD, articles, pager2::createFragment);
        adSwitches("N", "3", "2", "Y", "4");
        pager2 = new NewsAdapterViewPager2(home, home, false, true, "1000", null);
        assertPages(new int[]{0, 1, 2, 3}, articles, pager2::createFragment);
        assertNull(field(pager2, "interstitialAd"));
        // Building the page at the interstitial interval requests it.
        pager2.createFragment(4);
        assertNotNull(field(pager2, "interstitialAd"));
    }

    @Test
    public void slotKindsAndArticleShiftFollowTheIntervals() throws Exception {
        storeArticles();
        adSwitches("Y", "3", "2", "Y", "2");
        HomeActivity home = openHome();
        NewsAdapter pager = HomeActivity.adapterViewPager;
        // Both adapters read the same switches, so each position must give the same kind and shift
        // from either.
        NewsAdapterViewPager2 pager2 = new NewsAdapterViewPager2(home, home, false, true, "1000", null);
        // Page 0 is an article; multiples of the native interval are ad pages, also where the
        // interstitial interval meets them (6); the other multiples of that interval are interstitials.
        int[] kinds = {0, 0, 2, 1, 2, 0, 1, 0, 2, 1};
        // Ad pages before a position, counted only past the first interval.
        int[] before = {0, 0, 0, 0, 1, 1, 2, 2, 2, 3};
        for (int p = 0; p < kinds.length; p++) {
            assertEquals("kind " + p, kinds[p], pager.getItemViewType(p));
            assertEquals("kind " + p, kinds[p], pager2.getItemViewType(p));
            assertEquals("before " + p, before[p], NewsAdapter.getAdditionalCount(p));
            assertEquals("before " + p, before[p], NewsAdapterViewPager2.getAdditionalCount(p));
        }
        // The page opened from a search tap is never an ad; the next one at that slot is.
        SearchActivity.firstValue = true;
        assertFalse(isAd(pager2.createFragment(3)));
        assertFalse(SearchActivity.firstValue);
        assertTrue(isAd(pager2.createFragment(3)));

        // Intervals of 0 turn both kinds of slot off.
        adSwitches("Y", "0", "2", "Y", "0");
        // Both adapters are refreshed after the switches change, before the kinds are read again.
        pager.notifyDataSetChanged();
        pager2.fbAdViewCount();
        for (int p = 0; p < kinds.length; p++) {
            assertEquals(0, pager.getItemViewType(p) + pager2.getItemViewType(p));
            assertEquals(0, NewsAdapter.getAdditionalCount(p) + NewsAdapterViewPager2.getAdditionalCount(p));
        }
    }

    /**
     * Collects the article ids in page order, skipping ad pages.
     */
    static List<Integer> articlePages(int count, IntFunction<? extends Fragment> pages) {
        List<Integer> ids = new ArrayList<>();
        for (int p = 0; p < count; p++) {
            Fragment page = pages.apply(p);
            if (!isAd(page)) ids.add(article(page).getArticleId());
        }
        return ids;
    }

    @Test
    public void adPagesLeaveAPageForEveryArticle() throws Exception {
        storeArticles();
        List<Integer> ids = new ArrayList<>();
        for (UpdatedArticleTable a : stored()) ids.add(a.getArticleId());
        adSwitches("Y", "3", "2", "N", "0");
        HomeActivity home = openHome();
        NewsAdapterViewPager2 pager2 = new NewsAdapterViewPager2(home, home, false, true, "1000", null);
        // getCount includes ad pages, so every stored article must still appear once, in order,
        // among them.
        assertEquals(ids, articlePages(HomeActivity.adapterViewPager.getCount(), AdsTest::page));
        assertEquals(ids, articlePages(pager2.getItemCount(), pager2::createFragment));
    }

    /** A host that records the older-article requests of the adapters. */
    static class Host extends ContextWrapper implements OldArticleInterface {
        final List<String> asked = new ArrayList<>();
        Host(Context base) { super(base); }
        @Override public void getOldArticlesBasedOnAllNews(Integer lastId) { asked.add("all " + lastId); }
        @Override public void getOldArticlesBasedOnCategory(String cid, Integer lastId) { asked.add("category " + cid); }
        @Override public void getOldArticlesBasedOnTrendWord(Integer page, String word) { asked.add(word + " " + page); }
    }

    @Test
    public void trendAndSearchListsWithoutStoredArticlesAreEmptyAndSearchPagesByTheTrendWord() throws Exception {
        storeArticles();
        HomeActivity home = openHome();
        Host host = new Host(home);
        // A trending list with no articles stored under UPDATED_ARTICLES yields no pages in either
        // adapter.
        prefs().setPrefString(CommonUtills.NEWS_CATEGORY, "TrendingArticle");
        prefs().setPrefString(CommonUtills.UPDATED_ARTICLES, "");
        assertEquals(0, new NewsAdapter(host, home.getSupportFragmentManager(), false, false, null, null).getCount());
        assertEquals(0, new NewsAdapterViewPager2(home, host, false, false, null, null).getItemCount());

        prefs().setPrefString(CommonUtills.NEWS_CATEGORY, "SearchArticle");
        prefs().setPrefString(CommonUtills.TREND_WORD, "civic");
        // The search list holds four stored articles.
        prefs().setPrefString(CommonUtills.UPDATED_ARTICLES, new Gson().toJson(stored().subList(0, 4)));
        NewsAdapterViewPager2 pager2 = new NewsAdapterViewPager2(home, host, false, false, null, null);
        // Building pages 2 and 3 of four asks for pages 1 and 2 of the trend word, recorded by the
        // host.
        pager2.createFragment(2);
        pager2.createFragment(3);
        assertEquals(List.of("civic 1", "civic 2"), host.asked);
    }
}
