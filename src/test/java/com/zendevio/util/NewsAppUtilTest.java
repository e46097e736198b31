/*
 * Checks NewsAppUtil's static helpers: URL builders that append query parameters to a base
 * carrying the app version, platform and device id; ad and feature switches read from preferences;
 * and screen tracking that is sent to the server or stored offline and sent later. setUp fixes
 * ANDROID_ID and constructs NewsAppUtil before each test so the static calls have a context and
 * preferences. The tracking test polls the server's recorded hits with waitFor until a matching
 * one appears, then checks its fields.
 */
package com.zendevio.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.os.Bundle;

import com.zendevio.AppTest;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.OfflineScreenAPI;
import com.zendevio.sessionmanager.Sharedpreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.Store;

public class NewsAppUtilTest extends AppTest {

    private Context app;
    private Sharedpreference prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed7da7a0000002"); // a device has one
        new NewsAppUtil(app); // sets the context and preferences every static call reads, as UpdateArticlesService does
        prefs = new Sharedpreference(app);
    }

    @Test
    public void urlBuildersJoinTheApiBase() {
        // The expected base every builder below extends.
        String base = "http://www.portal.example/api/index.php?version=" + BaseRequest.APP_VERSION
                + "&platform=android&Device_ID=" + NewsAppUtil.getDeviceId();
        assertEquals(base, NewsAppUtil.getBaseUrl());
        assertEquals(base + "&module=trending", NewsAppUtil.getReqUrlWithMod("trending"));
        assertEquals(base + "&lid=40", NewsAppUtil.getReqUrlWithLastId("newarticle", "archive", "40"));
        assertEquals(base + "&module=newarticle&udate=t", NewsAppUtil.getReqUrlWithModDate("newarticle", "t"));
        // The no-argument builder fixes module=newarticle and view=archive.
        assertEquals(base + "&module=newarticle&view=archive", NewsAppUtil.getReqUrlWithNewsModuleAndCategory());
        assertEquals(base + "&module=newarticle&view=archive&lid=2", NewsAppUtil.getReqUrlWithNewsModuleCategoryAndCID("2"));
        assertEquals(base + "&module=newarticle&view=archive&lid=40&cid=2", NewsAppUtil.getReqUrlWithNewsModuleCategoryCIDAndLID("40", "2"));
        assertEquals(base + "&module=newarticle&u_time=t", NewsAppUtil.getReqUrlWithNewsModuleCategoryAndUpdatedDateTime("t"));
        assertEquals(base + "&module=pusharticle&u_time=t", NewsAppUtil.getReqUrlWithNewsModuleCategoryAndUpdatedDateTimeforPushArticle("t"));
        // Only the prefix is checked because the app version follows it.
        assertTrue(NewsAppUtil.getCrashLogApi("x").startsWith("http://app.publisher.example/app_crash_log.php?crash_log=x&platform=android&version="));
    }

    @Test
    public void adAndFeatureSwitchesFollowPreferences() {
        // With nothing stored, every switch is off.
        assertFalse(NewsAppUtil.fbNativeAdisActive() || NewsAppUtil.fbInterstitialAdisActive() || NewsAppUtil.isFbAdLoading());
        // AD_TYPE unset reads as 0.
        assertEquals(0, NewsAppUtil.isAdType());
        prefs.setPrefString(CommonUtills.FNAT, "Y");
        prefs.setPrefString(CommonUtills.FINT, "Y");
        prefs.putBoolean(CommonUtills.AD_LOADING, true);
        prefs.setPrefString(CommonUtills.E_PATH, "http://www.portal.example/epaper");
        assertTrue(NewsAppUtil.fbNativeAdisActive() && NewsAppUtil.fbInterstitialAdisActive() && NewsAppUtil.isFbAdLoading());
        assertEquals("http://www.portal.example/epaper", NewsAppUtil.getEpath(app));
        // AD_TYPE is stored as a string and read back as an int, so "1" gives 1 and "2" gives 2.
        prefs.setPrefString(CommonUtills.AD_TYPE, "1");
        assertEquals(1, NewsAppUtil.isAdType());
        prefs.setPrefString(CommonUtills.AD_TYPE, "2");
        assertEquals(2, NewsAppUtil.isAdType());
    }

    /**
     * Waits for a hit that matches, then returns the first one, so a test can read fields of a hit
     * that may be recorded after the call returns.
     */
    private static Map<String, String> hit(Store store, Predicate<Map<String, String>> match) {
        waitFor(() -> store.trackingHits().stream().anyMatch(match));
        return store.trackingHits().stream().filter(match).findFirst().get();
    }

    @Test
    public void screenDetailsAreSentToTrackingOrStoredOffline() throws Exception {
        Store store = server();
        prefs.setPrefString(CommonUtills.B_PATH, "http://www.portal.example/images");
        prefs.setPrefString(CommonUtills.VBPATH, "http://www.portal.example/track");
        // A unique aid keeps hits from other tests from matching.
        String aid = "td" + System.nanoTime();
        NewsAppUtil.updateScreenDetails(aid, "Settings", "Settings page", "", "1");
        Map<String, String> type1 = hit(store, h -> aid.equals(h.get("aid")));
        assertEquals("type1", type1.get("type"));
        assertEquals("Settings page", type1.get("title"));
        // The session id sent as cssid is the one held in preferences under "pssid" after the
        // call.
        assertEquals(prefs.getPrefString("pssid"), type1.get("cssid"));

        // Stored as a row rather than sent; the size check below expects the offline table to hold
        // just this row.
        NewsAppUtil.insertOfflineScreenDetails(aid + "o", "Settings", "Settings page", "", app, "1");
        List<OfflineScreenAPI> rows = Repo.getInstance(app).repoOffllineScreen.getAll();
        assertEquals(1, rows.size());
        NewsAppUtil.sendOfflineScreenDetails(rows);
        // The offline batch arrives as type2 with the rows as JSON in "param", found by the aid in
        // that text.
        Map<String, String> type2 = hit(store, h -> "type2".equals(h.get("type")) && h.getOrDefault("param", "").contains(aid + "o"));
        JSONObject sent = new JSONObject(type2.get("param")).getJSONArray("data").getJSONObject(0);
        assertEquals("Settings", sent.getString("sname"));
        // The stored row carries as pssid the session id that the type1 hit sent as cssid.
        assertEquals(type1.get("cssid"), sent.getString("pssid"));

        // Read before the next two calls so their hits can be matched to this session.
        String pssid = prefs.getPrefString("pssid");
        NewsAppUtil.sendReactedScreenDetails("love");
        assertEquals("love", hit(store, h -> "type3".equals(h.get("type")) && pssid.equals(h.get("cssid"))).get("emoji"));
        NewsAppUtil.pauseDestroyScreenDetails("2");
        // The pause/destroy hit arrives on the path of the VBPATH URL set above.
        assertEquals("/track", hit(store, h -> "2".equals(h.get("s")) && pssid.equals(h.get("cssid"))).get("path"));
    }

    @Test
    public void firebaseScreenAndEventCallsReachFirebase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Has no assertions: the test passes if neither Firebase call throws.
        NewsAppUtil.getInstance(app).sendFirebaseScreen(activity, "MultiCategory");
        NewsAppUtil.getInstance(app).sendFirebaseEvent("MultiCategory", new Bundle());
    }
}
