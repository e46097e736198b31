/*
 * One Robolectric test that opens Help from Settings and checks the two-page pager and the dot
 * indicator under it. dots() reads the indicator's state without its code: it draws the view onto
 * a Canvas subclass that records the colour of each drawCircle call, in drawing order.
 */
package com.zendevio.settings;

import static com.zendevio.splash.SplashActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zendevio.AppTest;
import com.zendevio.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpActivityTest extends AppTest {

    /** The indicator's dots as drawn: "W" white (the page shown), "-" another colour. */
    private static String dots(View indicator) {
        StringBuilder drawn = new StringBuilder();
        // Each circle drawn adds one character, so a two-dot indicator on its first page gives
        // "W-".
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn.append(paint.getColor() == Color.WHITE ? "W" : "-");
            }
        });
        return drawn.toString();
    }

    @Test
    public void settingsHelpShowsTwoPagesWithTheirIndicator() throws Exception {
        server();
        SettingsActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("currentPage", 0).putExtra("categoryid", "1000"), SettingsActivity.class);
        assertTrue(settings.findViewById(R.id.help_text).performClick());
        HelpActivity help = open(next(settings), HelpActivity.class);
        // The Help row starts HelpActivity and also finishes the Settings screen.
        assertTrue(settings.isFinishing());
        ViewPager pager = help.findViewById(R.id.helpScreenViewPager);
        View indicator = help.findViewById(R.id.indicator_help_activity);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("W-", dots(indicator));
        pager.setCurrentItem(1, false);
        // Idling the main looper lets the indicator follow the page change before it is drawn
        // again; the white dot moves to the second place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-W", dots(indicator));
    }
}
