/*
 * Tests the app's push handling by building RemoteMessage objects by hand and passing them
 * straight to onMessageReceived. setUp prepares shared state: it marks the tutorials done, copies
 * the server's image base path into prefs, resets WebEngage and creates the service. Each test
 * then checks three things: the article repository, the notifications held by the shadow
 * NotificationManager, and the intents behind the tap and share actions. last() picks the
 * notification with the latest post time, so checks that need a particular notification must make
 * sure it was posted last and at a distinct time.
 */
package com.zendevio.util.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.webengage.sdk.android.WebEngage;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.Store;

public class MyFirebaseMessagingServiceTest extends AppTest {

    /**
     * Fields copied from a stored article into each push; the WebEngage test builds its custom key
     * array from this same list, so both push kinds carry identical fields.
     */
    static final String[] PUSH_KEYS = {"article_id", "article_title", "aimg", "adesc", "wurl", "cdate", "udate", "cid", "atype"};

    Application app;
    Store store;
    MyFirebaseMessagingService service;
    NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = server();
        Sharedpreference prefs = new Sharedpreference(app);
        // Both tutorial flags are set before the tap tests build HomeActivity from a notification
        // intent.
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        // B_PATH is set to the server's own bpath setting, so image URLs built from it reach the
        // server.
        prefs.setPrefString(CommonUtills.B_PATH, store.settings().get("bpath"));
        // Clears WebEngage's recorded messages, so the getReceived() checks start from an empty
        // list in every test.
        WebEngage.reset();
        // setupService runs the service's create step first, so onMessageReceived is called on a
        // fully created service.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** An article that the server holds, with the fields its push carries. */
    static JSONObject pushedArticle(Store store, String title) throws Exception {
        // The store returns the saved row's fields as strings, including the article_id it
        // assigned; cid is fixed at "3".
        Map<String, String> a = store.addArticle(Map.of("cid", "3", "article_title", title, "adesc", "Body of " + title));
        JSONObject o = new JSONObject();
        // A key the row has no value for puts null, which org.json treats as removing that key.
        for (String k : PUSH_KEYS) o.put(k, a.get(k));
        return o;
    }

    /** The own server's push: data "message" holds a JSON string whose "aps_data" is again a JSON string. */
    static RemoteMessage serverPush(JSONObject article) throws Exception {
        return new RemoteMessage.Builder("news@fcm.googleapis.com")
                .addData("message", new JSONObject().put("aps_data", article.toString()).toString()).build();
    }

    Notification last() {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Fails at once when nothing was posted, rather than failing inside Collections.max.
        assertFalse(all.isEmpty());
        // On equal 'when' values Collections.max keeps the first maximal element it meets, so two
        // notifications posted in the same millisecond give no defined result.
        return java.util.Collections.max(all, java.util.Comparator.comparingLong(n -> n.when));
    }

    static View apply(android.widget.RemoteViews views, Context context) {
        // Inflating into a throwaway FrameLayout parent turns the RemoteViews into real views that
        // findViewById can read.
        return views.apply(context, new FrameLayout(context));
    }

    @Test
    public void articlePushIsStoredShownAndOpensTheArticle() throws Exception {
        JSONObject article = pushedArticle(store, "Pushed headline");
        int id = article.getInt("article_id");
        service.onMessageReceived(serverPush(article));

        // get(0) throws if the push did not store the article, so this line also checks that the
        // push was stored.
        UpdatedArticleTable row = Repo.getInstance(app).repoArticles.getAllArticlesByArticleid(id).get(0);
        assertEquals("Pushed headline", row.getArticleTitle());
        assertEquals("1", row.getInsert_type());

        Notification n = last();
        // The channel id is the package name, and the channel must also be registered with the
        // manager.
        assertEquals(app.getPackageName(), n.getChannelId());
        assertNotNull(manager.getNotificationChannel(app.getPackageName()));
        assertEquals("Pushed headline", ((TextView) apply(n.contentView, app).findViewById(R.id.contentTextView)).getText().toString());
        View expanded = apply(n.bigContentView, app);
        assertEquals("Pushed headline", ((TextView) expanded.findViewById(R.id.txt_article_title)).getText().toString());
        // The rich image view must already hold a bitmap when the notification is posted.
        assertTrue(((ImageView) expanded.findViewById(R.id.richImageView)).getDrawable() instanceof BitmapDrawable);

        // The tap opens the home screen on the pushed article.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(String.valueOf(id), tap.getStringExtra("articleId"));
        assertTrue(tap.getBooleanExtra("pushClick", false));
        assertFalse(tap.getBooleanExtra("shareClick", false));
        // Building the activity from the saved tap intent and then idling the main looper lets the
        // activity's posted work finish before the static pager and adapter are read.
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, (int) HomeActivity.adapterViewPager.updatedArticleTableList.get(HomeActivity.vpPager.getCurrentItem()).getArticleId());

        // The share button opens the home screen on the article and its share sheet.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        expanded.findViewById(R.id.shareImageView).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        while (share != null && share.getComponent() == null) share = shadowOf(app).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(String.valueOf(id), share.getStringExtra("shareArticleId"));
        assertTrue(share.getBooleanExtra("shareClick", false));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, (int) HomeActivity.adapterViewPager.updatedArticleTableList.get(HomeActivity.vpPager.getCurrentItem()).getArticleId());
        Intent chooser = shadowOf(home).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(home).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser wraps the actual send intent; its text must begin with the pushed headline.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pushed headline"));
    }

    @Test
    public void webEngageAndFacebookPushesTakeTheirOwnPaths() throws Exception {
        // WebEngage with the article in its custom keys: stored and shown by the app.
        JSONObject article = pushedArticle(store, "WebEngage headline");
        JSONArray custom = new JSONArray();
        // Each PUSH_KEYS field becomes a {"key","value"} object in the custom array.
        for (String k : PUSH_KEYS) custom.put(new JSONObject().put("key", k).put("value", article.getString(k)));
        JSONObject messageData = new JSONObject().put("title", "t").put("message", "m").put("custom", custom)
                .put("cta", new JSONObject().put("actionLink", "http://www.newsportal.example/"));
        // source "webengage" plus a message_data JSON string selects the WebEngage branch.
        service.onMessageReceived(new RemoteMessage.Builder("we@fcm").addData("source", "webengage")
                .addData("message_data", messageData.toString()).build());
        assertTrue(Repo.getInstance(app).repoArticles.isArticleExist(article.getInt("article_id")));
        Notification we = last();
        assertEquals(article.getString("article_id"), shadowOf(we.contentIntent).getSavedIntent().getStringExtra("articleId"));
        assertEquals("WebEngage headline", ((TextView) apply(we.contentView, app).findViewById(R.id.contentTextView)).getText().toString());
        assertEquals("WebEngage headline", ((TextView) apply(we.bigContentView, app).findViewById(R.id.txt_article_title)).getText().toString());
        // The article push was handled by the app, so nothing reached WebEngage.
        assertTrue(WebEngage.get().getReceived().isEmpty());

        // WebEngage without custom keys: handed to WebEngage to show.
        RemoteMessage plain = new RemoteMessage.Builder("we@fcm").addData("source", "webengage")
                .addData("message_data", new JSONObject().put("title", "t").put("message", "m").toString()).build();
        service.onMessageReceived(plain);
        // Without custom keys, the message's data map reaches WebEngage unchanged, and no new
        // notification is posted by the app.
        assertEquals(plain.getData(), WebEngage.get().getReceived().get(0));
        assertEquals(1, shadowOf(manager).size());

        // Uninstall probes are dropped.
        service.onMessageReceived(new RemoteMessage.Builder("af@fcm").addData("af-uinstall-tracking", "x").build());
        assertEquals(1, shadowOf(manager).size());

        // Facebook: title and body shown; the tap takes all data to the home screen.
        for (String t : new String[]{"First", "Second"}) {
            android.os.SystemClock.sleep(1); // each posted at its own time, as on a phone
            service.onMessageReceived(new RemoteMessage.Builder("fb@fcm").addData("fb_push_payload", "{\"campaign\":\"" + t + "\"}")
                    .addData("title", t + " title").addData("body", t + " body").build());
        }
        // The one-millisecond sleep gives "Second" the later post time, so last() returns it.
        Notification fb = last();
        View v = apply(fb.contentView, app);
        assertEquals("Second title", ((TextView) v.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Second body", ((TextView) v.findViewById(R.id.contentTextView)).getText().toString());
        assertEquals(app.getPackageName(), fb.getChannelId());
        Intent tap = shadowOf(fb.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the message data as a "data" bundle.
        assertEquals("Second title", tap.getBundleExtra("data").getString("title"));
    }
}
