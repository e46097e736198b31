/*
 * Drives a first app start through the demo screen and the home screen's tutorial dialog, then
 * checks that a second start from the splash shows neither. The demo's submit button sets
 * TUTORIAL_COMPLETED_NEW, and dismissing the tutorial sets TUTORIAL_COMPLETED and
 * APP_INTRO_COMPLETED. The second start runs on the same preferences, so these steps must stay in
 * this order within one test.
 */
package com.zendevio.home;

import static com.zendevio.splash.SplashActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

import org.junit.Test;

public class StartFlowTest extends AppTest {

    @Test
    public void firstHomeVisitShowsDemoAndTutorialUntilTappedThrough() throws Exception {
        server();
        HomeActivity home = firstStart();
        Sharedpreference prefs = new Sharedpreference(home);
        // The demo is the activity the home screen starts next, and tapping its submit button
        // finishes it.
        DemoActivity demo = open(next(home), DemoActivity.class);
        assertTrue(demo.findViewById(R.id.submit_btn).performClick());
        assertTrue(demo.isFinishing());
        assertTrue(prefs.getBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW));

        DialogFragment tutorial = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Tutorial Fragment");
        assertTrue(tutorial.getDialog().isShowing());
        assertTrue(tutorial.getView().findViewById(R.id.tutorial_screen_image).performClick());
        // Idling the main looper lets the fragment manager carry out the pending dismissal, so the
        // tag lookup afterwards returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("Tutorial Fragment"));
        assertTrue(prefs.getBoolean(CommonUtills.TUTORIAL_COMPLETED) && prefs.getBoolean(CommonUtills.APP_INTRO_COMPLETED));

        // The next start goes from the splash straight home, which shows neither again.
        HomeActivity again = open(next(launch(null)), HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("Tutorial Fragment"));
        // No started activity means this home screen did not open the demo again.
        assertNull(shadowOf(again).peekNextStartedActivity());
    }
}
