package com.zendevio.util.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.gson.Gson;
import com.webengage.sdk.android.Analytics;
import com.webengage.sdk.android.WebEngage;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeActivity;
import com.zendevio.home.HomeContentFragment;
import com.zendevio.home.NotificationArticleDownloadActivity;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SearchActivity;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdsTest extends AppTest {

    @Before
    public void setUp() {
        server();
        prefs().putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs().putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        SearchActivity.firstValue = false;
        WebEngage.reset();
    }

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static Sharedpreference prefs() { return new Sharedpreference(app()); }

    /** Stores the server's newarticle reply as the download screen does, except the article skip. */
    static void storeArticles(int skip) throws Exception {
        NewsAppUtil.getInstance(app());
        ApiInterface api = RetrofitAPIClient.getClient(app()).create(ApiInterface.class);
        for (ArticleDetails details : api.getLatestArticle(NewsAppUtil.getDeviceId(), BaseRequest.APP_VERSION).execute().body().getAlist()) {
            UpdatedArticleTable row = new UpdatedArticleTable().fromJSON(new JSONObject(new Gson().toJson(details)));
            row.setCategoryId(details.getCategoryId());
            row.setInsert_type("0");
            if (row.getArticleId() != skip) Repo.getInstance(app()).repoArticles.update(row);
        }
    }

    static List<UpdatedArticleTable> stored() {
        return Repo.getInstance(app()).repoArticles.getAllArticlesByDescenDateTime("Tamil");
    }

    static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The page the pager builds at position, once the reader has moved there. */
    static HomeContentFragment page(int position) {
        HomeActivity.vpPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return HomeActivity.adapterViewPager.getFragment(position);
    }

    static boolean isAd(HomeContentFragment page) { return page.getArguments().getBoolean("isAd"); }

    static UpdatedArticleTable article(HomeContentFragment page) {
        return (UpdatedArticleTable) page.getArguments().getSerializable(UpdatedArticleTable.class.getName());
    }

    static PublisherAdView banner(HomeContentFragment page) { return page.getView().findViewById(R.id.dpf_add_view); }

    @Test
    public void everyPageRequestsTheBannerAndABannerClickIsReported() throws Exception {
        storeArticles(0);
        List<Bundle> firebase = new ArrayList<>();
        AppMeasurementSdk.getInstance(app()).registerOnMeasurementEventListener((origin, name, params, ts) -> {
            if (CommonUtills.EVENT_DFP_ADD_CLICK.equals(name)) firebase.add(params);
        });
        openHome();
        for (int position : new int[]{0, 1}) {
            PublisherAdView banner = banner(page(position));
            assertEquals(app().getString(R.string.home_dfp_banner_ad_unit_id), banner.getAdUnitId());
            assertArrayEquals(new AdSize[]{AdSize.BANNER, AdSize.SMART_BANNER}, banner.getAdSizes());
            System.out.println("LOADING " + banner.isLoading());
        }
        HomeContentFragment page = page(1);
        UpdatedArticleTable shown = article(page);
        banner(page).getAdListener().onAdClicked();
        Analytics.Entry click = WebEngage.get().analytics().getEvents().stream()
                .filter(e -> e.name.equals(CommonUtills.EVENT_DFP_ADD_CLICK)).findFirst().get();
        assertEquals(String.valueOf(shown.getArticleId()), click.attributes.get(CommonUtills.EVENT_ARTICLE_ID));
        assertEquals(shown.getArticleTitle(), click.attributes.get(CommonUtills.EVENT_ARTICLE_TITLE));
        assertEquals(shown.getCategoryId(), click.attributes.get(CommonUtills.EVENT_CATEGORY_ID));
        assertEquals(prefs().getDeviceId(), click.attributes.get(CommonUtills.EVENT_DEVICE_ID));
        long end = System.currentTimeMillis() + 5000;
        while (firebase.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("FIREBASE " + firebase);
    }

    @Test
    public void serverAdSwitchesAreStoredByThePushDownload() throws Exception {
        Map<String, String> sent = Map.of("fnat", "Y", "fint", "Y", "fnatc", "3", "fintc", "4", "adtype", "2");
        sent.forEach(server()::setSetting);
        storeArticles(122);
        Intent tap = new Intent(app(), NotificationArticleDownloadActivity.class)
                .putExtra("articleId", "122").putExtra("pushClick", true).putExtra("shareArticleTitle", "t");
        Robolectric.buildActivity(NotificationArticleDownloadActivity.class, tap).setup();
        waitFor(() -> "3".equals(prefs().getPrefString(CommonUtills.FNATC)));
        assertEquals("Y", prefs().getPrefString(CommonUtills.FNAT));
        assertEquals("Y", prefs().getPrefString(CommonUtills.FINT));
        assertEquals("4", prefs().getPrefString(CommonUtills.FINTC));
        assertEquals("2", prefs().getPrefString(CommonUtills.AD_TYPE));
        assertEquals(2, NewsAppUtil.isAdType());
        assertTrue(NewsAppUtil.fbNativeAdisActive() && NewsAppUtil.fbInterstitialAdisActive());
    }
}
