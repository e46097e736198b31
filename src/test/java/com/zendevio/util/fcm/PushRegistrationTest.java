/*
 * Tests push registration from its three entry points: a new token, the news-alert switch in
 * settings, and the package-replaced receiver. Each entry point starts RegistrationIntentService,
 * which runStartedRegistration runs on its own thread. Before that, the Firebase token is seeded
 * through reflection in firebaseHasToken. Results are then polled with waitFor in three places:
 * the secure prefs key push_news_key, the server's token map keyed by ANDROID_ID, and Firebase
 * Messaging's queued topic operation. setUp gives every test a fresh ANDROID_ID, so server token
 * lookups see only that test's registration.
 */
package com.zendevio.util.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.Metadata;
import com.google.firebase.messaging.FirebaseMessaging;
import com.webengage.sdk.android.WebEngage;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SettingsActivity;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.RetrofitAPIClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import stubserver.Store;

/** Token registration, the news-alert switch and the app-update receiver, on a phone with Google Play services. */
@Config(shadows = PushRegistrationTest.PlayServicesPresent.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class PushRegistrationTest extends AppTest {

    /** The phone has Google Play services (Robolectric has no Play services package). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // Reporting SUCCESS makes the app's Play services check pass under Robolectric.
            return ConnectionResult.SUCCESS;
        }
    }

    Application app;
    Store store;
    Sharedpreference prefs;
    String device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = server();
        prefs = new Sharedpreference(app);
        // nanoTime makes the device id unique, so store.tokens().get(device) cannot match a
        // registration made by another test.
        device = "tpush-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        WebEngage.reset();
    }

    /** The token that Firebase holds for the app (as after it delivered onNewToken). */
    static void firebaseHasToken(String token) throws Exception {
        // getInstance is called first so that the static store field is set before it is read.
        FirebaseInstanceId.getInstance();
        Field f = FirebaseInstanceId.class.getDeclaredField("store");
        f.setAccessible(true);
        // The field is static, so it is read with a null instance.
        Object iidStore = f.get(null);
        Method save = iidStore.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        FirebaseApp fb = FirebaseApp.getInstance();
        // Saves the token under the default sender id and scope "*" with the current app version
        // code, the values read back when the app asks Firebase for its token.
        save.invoke(iidStore, "", Metadata.getDefaultSenderId(fb), "*", token,
                new Metadata(fb.getApplicationContext()).getAppVersionCode());
    }

    /** The topic operation that Firebase Messaging has queued, e.g. "S!global", or null. */
    static String queuedTopicOperation() throws Exception {
        Field f = FirebaseMessaging.class.getDeclaredField("topicsSubscriberTask");
        f.setAccessible(true);
        Task<?> task = (Task<?>) f.get(FirebaseMessaging.getInstance());
        // Returns null while the subscriber task is still running, so the caller's waitFor keeps
        // polling.
        if (!task.isComplete()) return null;
        Object subscriber = task.getResult();
        Field s = subscriber.getClass().getDeclaredField("store");
        s.setAccessible(true);
        Object topics = s.get(subscriber);
        Method next = topics.getClass().getDeclaredMethod("getNextTopicOperation");
        next.setAccessible(true);
        // The next queued operation is read and serialized to its string form; null means nothing
        // is queued.
        Object op = next.invoke(topics);
        if (op == null) return null;
        Method ser = op.getClass().getDeclaredMethod("serialize");
        ser.setAccessible(true);
        return (String) ser.invoke(op);
    }

    String pushKey() {
        // An empty string means no token has been saved yet.
        return NewsAppUtil.getInstance(app).getSecurePrefs().getString("push_news_key", "");
    }

    /** Runs the service that the app started, as Android does (onHandleIntent on the service's worker thread). */
    Intent runStartedRegistration() {
        // Takes the oldest started service; if nothing was started, the next line fails.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Only create() is run, and onHandleIntent is then called directly below.
        RegistrationIntentService svc = Robolectric.buildService(RegistrationIntentService.class, started).create().get();
        // Errors are printed, not rethrown, so failures show up through the later waitFor and
        // assert checks.
        Thread t = new Thread(() -> { try { svc.onHandleIntent(started); } catch (Throwable e) { e.printStackTrace(System.out); } });
        t.start();
        // join blocks until onHandleIntent returns, so the checks that follow see its direct
        // writes.
        try { t.join(); } catch (InterruptedException e) { }
        return started;
    }

    @Test
    public void newTokenIsSentToTheServerAndKept() throws Exception {
        prefs.putBoolean(CommonUtills.IS_ACTIVE, true); // the first start's download screen turns alerts on
        String token = "token-" + device;
        firebaseHasToken(token);
        // onNewToken passes the token to WebEngage, opts the user in to push and starts the
        // registration service, which is run next.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
        assertEquals(token, WebEngage.get().getRegistrationID());
        assertEquals(Boolean.TRUE, WebEngage.get().user().getOptIn(com.webengage.sdk.android.Channel.PUSH));

        runStartedRegistration();
        waitFor(() -> token.equals(pushKey()));
        assertEquals(token, store.tokens().get(device));
        // After registration, a subscription to the "global" topic must be queued.
        waitFor(() -> { try { return "S!global".equals(queuedTopicOperation()); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    @Test
    public void switchingAlertsOffDeletesTheFirebaseIdentity() throws Exception {
        prefs.putBoolean(CommonUtills.IS_ACTIVE, true);
        String token = "old-" + device;
        NewsAppUtil.getInstance(app).getSecurePrefs().edit().putString("push_news_key", token).commit();
        firebaseHasToken(token);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat alerts = settings.findViewById(R.id.push_manage);
        // The switch starts checked because IS_ACTIVE was set to true.
        assertTrue(alerts.isChecked());
        alerts.performClick();
        assertFalse(prefs.getBoolean(CommonUtills.IS_ACTIVE));

        runStartedRegistration();
        // Turning alerts off removes Firebase's token and the server's record, yet the key saved
        // in prefs stays.
        waitFor(() -> FirebaseInstanceId.getInstance().getToken() == null);
        assertNull(store.tokens().get(device));
        assertEquals(token, pushKey());
    }

    @Test
    public void appUpdateReRegistersAndRefreshesTheImagePath() throws Exception {
        NewsAppUtil.getInstance(app).getSecurePrefs().edit().putString("push_news_key", "before-update").commit();
        prefs.setPrefString(CommonUtills.B_PATH, "http://stale.example/images");
        prefs.putBoolean(CommonUtills.IS_ACTIVE, true);
        String token = "updated-" + device;
        firebaseHasToken(token);

        // Package-replaced broadcast for the app's own package.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        // The system delivers the update to the receiver that the manifest registers for it.
        shadowOf(app).getReceiversForIntent(replaced).stream().filter(r -> r instanceof OnUpdateReceiver)
                .findFirst().get().onReceive(app, replaced);
        // Idles the main looper so work the receiver posted runs before PushStatus is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AppVersionAPI", NewsAppUtil.getInstance(app).getSecurePrefs().getString("PushStatus", ""));

        // The update starts registration with the extra Register set to "Register GCM".
        assertEquals("Register GCM", runStartedRegistration().getStringExtra("Register"));
        // Waits until both the new token is saved and B_PATH holds the server's bpath again.
        waitFor(() -> token.equals(pushKey()) && store.settings().get("bpath").equals(prefs.getPrefString(CommonUtills.B_PATH)));
        assertEquals(token, store.tokens().get(device));
    }

    @Test
    public void appUpdateWithTheServerUnreachableTriesTheImagePathAFewTimesOnly() throws Exception {
        prefs.setPrefString(CommonUtills.B_PATH, "http://stale.example/images");
        AtomicInteger tries = new AtomicInteger();
        // Each attempt is counted and then fails with ConnectException, so no request ever reaches
        // the network.
        OkHttpClient unreachable = new OkHttpClient.Builder().addInterceptor(chain -> {
            tries.incrementAndGet();
            throw new ConnectException("Failed to connect to www.portal.example");
        }).build();
        Field f = RetrofitAPIClient.class.getDeclaredField("retrofit");
        f.setAccessible(true);
        // Swaps the client's static Retrofit instance for one built on the failing OkHttp client;
        // the finally block sets the field back to null.
        f.set(null, RetrofitAPIClient.build(RetrofitAPIClient.BASE_URL).newBuilder().client(unreachable).build());
        try {
            Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
            shadowOf(app).getReceiversForIntent(replaced).stream().filter(r -> r instanceof OnUpdateReceiver)
                    .findFirst().get().onReceive(app, replaced);
            long end = System.currentTimeMillis() + 1500;
            // A fixed 1.5-second wait lets all retries finish before they are counted.
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(4, tries.get()); // the request and three retries
            // With every try failing, the stale image path is kept.
            assertEquals("http://stale.example/images", prefs.getPrefString(CommonUtills.B_PATH));
        } finally {
            f.set(null, null);
        }
    }
}
