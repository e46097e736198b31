/*
 * Tests the rate and share prompts that AppRater.app_launched shows, by writing its preference
 * keys directly: the first-launch time, the remind-later time and whose turn it is. The launch
 * helper calls app_launched on a bare activity and returns a dialog only if one is showing, so
 * null means no prompt. The tests cover the seven-day wait, the two-day wait after "Later", and
 * "No thanks". They also check the store link with its web fallback and the share dialog's send
 * intent.
 */
package com.zendevio.rate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.home.HomeActivity;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppTest {

    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000 = 86,400,000. It is a long, so day counts
     * multiplied by it stay in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Sharedpreference prefs;
    private Activity host;

    @Before
    public void setUp() {
        server();
        prefs = new Sharedpreference(RuntimeEnvironment.getApplication());
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        ShadowDialog.reset();
    }

    private void startedDaysAgo(long days) {
        // Backdates date_firstlaunch by days × DAY; for example 8 days puts it 691,200,000 ms
        // before now.
        prefs.setLong("date_firstlaunch", System.currentTimeMillis() - days * DAY);
    }

    /** One launch as the home screen makes it; the prompt shown, or null. */
    private Dialog launch() {
        // The host is built once per test and reused, so every launch shares it and its record of
        // started activities.
        if (host == null) host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowDialog.reset();
        AppRater.app_launched(host);
        Dialog d = ShadowDialog.getLatestDialog();
        // A leftover dialog that is no longer showing counts as no prompt.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void ratePromptAtHomeLaunchAfterSevenDaysOpensStore() {
        startedDaysAgo(8);
        // Setting up the home screen alone brings up the prompt, with no direct app_launched call.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.button_rate_now).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market: scheme targets the store app; the next test covers the case where nothing
        // handles it.
        assertEquals("market://details?id=com.zendevio", store.getDataString());
        assertTrue(prefs.getBoolean("RATE_SELECTED", false));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void withNoStoreAppRateOpensTheStoresWebPage() {
        startedDaysAgo(8);
        Dialog prompt = launch();
        // Only a browser answers the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zendevio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser.example";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        prompt.findViewById(R.id.button_rate_now).performClick();
        assertEquals(web.getData(), shadowOf(host).getNextStartedActivity().getData());
        assertTrue(prefs.getBoolean("RATE_SELECTED", false));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void promptWaitsSevenDaysAndLaterWaitsTwoMore() {
        // A first launch records date_firstlaunch as now, within the last day, and shows nothing;
        // six days is still too early, while eight days shows the prompt.
        assertNull(launch());
        assertTrue(prefs.getLong("date_firstlaunch") > System.currentTimeMillis() - DAY);
        startedDaysAgo(6);
        assertNull(launch());
        startedDaysAgo(8);
        long before = System.currentTimeMillis();
        launch().findViewById(R.id.button_later).performClick();
        assertTrue(prefs.getBoolean("REMAIN_LATER", false));
        // "Later" sets REMAIN_LATER and stamps DATE_REMIND_LATER no earlier than the click.
        assertTrue(prefs.getLong("DATE_REMIND_LATER") >= before);

        // When the rate prompt's turn comes again, it waits two days after "Later".
        prefs.setPrefString("DIALOG_SELECTION", "RATE");
        // One day after "Later" is too soon; three days passes the two-day wait.
        prefs.setLong("DATE_REMIND_LATER", System.currentTimeMillis() - DAY);
        assertNull(launch());
        prefs.setLong("DATE_REMIND_LATER", System.currentTimeMillis() - 3 * DAY);
        Dialog again = launch();
        assertNotNull(again.findViewById(R.id.button_rate_now));
        // Showing the rate prompt again clears REMAIN_LATER, resets date_firstlaunch to 0 and
        // hands the next turn to SHARE.
        assertFalse(prefs.getBoolean("REMAIN_LATER", true));
        assertEquals(0L, (long) prefs.getLong("date_firstlaunch"));
        assertEquals("SHARE", prefs.getPrefString("DIALOG_SELECTION", null));
    }

    @Test
    public void noThanksStopsRatePromptAndShareDialogShares() {
        startedDaysAgo(8);
        launch().findViewById(R.id.button_no_thanks).performClick();
        assertTrue(prefs.getBoolean("DONT_SHOW_AGAIN", false));

        // After "No thanks", RATE's turn with eight days passed brings the share dialog instead,
        // which has no rate button. The turn then stays at RATE.
        prefs.setPrefString("DIALOG_SELECTION", "RATE");
        startedDaysAgo(8);
        Dialog share = launch();
        assertNull(share.findViewById(R.id.button_rate_now));
        assertEquals(0L, (long) prefs.getLong("date_firstlaunch"));
        assertEquals("RATE", prefs.getPrefString("DIALOG_SELECTION", null));
        share.findViewById(R.id.button_share).performClick();
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The share text has two spaces after the colon.
        assertEquals("Check out the app at:  http://link.example/newsapp", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(share.isShowing());
    }
}
