/*
 * Walks the app's first-run path screen by screen within one test, moving between activities with
 * SplashActivityTest's launch, next and open helpers. Every step ends with settle, which
 * alternates virtual main-looper time with real sleeps, so replies and image loads from background
 * threads land before a screenshot. screen numbers its files from the count field, so the order of
 * calls fixes the file names. It draws any showing dialog fragment over the activity window,
 * because the dialog has its own window that the decor view does not contain.
 */
package com.zendevio;

import static com.zendevio.splash.SplashActivityTest.goToNews;
import static com.zendevio.splash.SplashActivityTest.launch;
import static com.zendevio.splash.SplashActivityTest.next;
import static com.zendevio.splash.SplashActivityTest.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendevio.home.AppIntroduction;
import com.zendevio.home.DemoActivity;
import com.zendevio.home.DownloadingArticles;
import com.zendevio.home.HomeActivity;
import com.zendevio.settings.HelpActivity;
import com.zendevio.settings.SearchActivity;
import com.zendevio.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (mvn -B test -Dtest=StartApp; the normal run excludes this class): starts the stand-in server and
 * the app from its launcher activity, follows the screens the app opens as a user taps through them, and writes each
 * screen to target/screens/NN-Name.png (1080x1920, drawn by Robolectric's native graphics) with its visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTest {

    private int count;

    @Test
    public void start() throws Exception {
        // Starts the server once per JVM before the splash screen makes its first requests.
        server();
        Activity splash = launch(null);
        screen(splash, "SplashActivity");
        AppIntroduction intro = open(next(splash), AppIntroduction.class);
        ViewPager pages = intro.findViewById(com.zendevio.R.id.viewPager);
        // One screenshot per intro page; the first page is captured without swiping.
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            if (page > 0) swipe(pages);
            screen(intro, "AppIntroduction-page" + (page + 1));
        }
        goToNews(intro).performClick();
        DownloadingArticles download = open(next(intro), DownloadingArticles.class);
        screen(download, "DownloadingArticles");
        HomeActivity home = open(next(download), HomeActivity.class);
        DemoActivity demo = open(next(home), DemoActivity.class);
        screen(demo, "DemoActivity");
        click(demo, com.zendevio.R.id.submit_btn);
        // The capture after submit is taken on the home screen, and screen() draws any showing
        // dialog fragment, such as the one tagged "Tutorial Fragment", over it.
        screen(home, "HomeActivity-tutorial");
        DialogFragment tutorial = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Tutorial Fragment");
        tutorial.getView().findViewById(com.zendevio.R.id.tutorial_screen_image).performClick();
        screen(home, "HomeActivity");
        // vpPager is a static field of HomeActivity, so the pager of the activity just shown is
        // reached without a lookup.
        swipe(HomeActivity.vpPager);
        screen(home, "HomeActivity-next-article");

        click(home, com.zendevio.R.id.img_menu);
        screen(home, "HomeActivity-categories");
        // commitNow removes the categories menu synchronously, so it is gone before the search
        // button is tapped.
        home.getSupportFragmentManager().beginTransaction()
                .remove(home.getSupportFragmentManager().findFragmentByTag("Categories Fragment")).commitNow();
        click(home, com.zendevio.R.id.txt_search);
        screen(open(next(home), SearchActivity.class), "SearchActivity");
        click(home, com.zendevio.R.id.txt_more);
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The More popup's listener is called directly with the item whose id is 1, which leads to
        // the SettingsActivity opened next.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(1));
        SettingsActivity settings = open(next(home), SettingsActivity.class);
        screen(settings, "SettingsActivity");
        click(settings, com.zendevio.R.id.help_text);
        HelpActivity help = open(next(settings), HelpActivity.class);
        screen(help, "HelpActivity-page1");
        swipe(help.findViewById(com.zendevio.R.id.helpScreenViewPager));
        screen(help, "HelpActivity-page2");
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** A user's swipe to the next page: a drag over most of the pager (the vertical pager pages the same way). */
    private static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        // Ten steps of 7% of the width drag the page 70% of the way towards the next one; the 10
        // ms sleeps put real time between the steps.
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(10);
            pager.fakeDragBy(-pager.getWidth() * 0.07f);
        }
        pager.endFakeDrag();
        settle();
    }

    /** Lets replies, images and animations arrive (real time for other threads, virtual time on the main looper). */
    private static void settle() {
        // Thirty rounds of 100 ms of virtual time and 50 ms of real time: three seconds on the
        // main looper's clock and about 1.5 seconds of wall time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Writes the whole window (and any dialog on it) as a PNG and prints the screen's name and visible texts. */
    private void screen(Activity activity, String name) throws Exception {
        settle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size: 360x640 dp at xxhdpi (3x) is 1080x1920.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        if (activity instanceof FragmentActivity) {
            for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (dialog == null || !dialog.isShowing()) continue;
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // A dimming dialog darkens the whole capture first; dimAmount 0.6 paints black at
                // alpha 153.
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                }
                View top = dialog.getWindow().getDecorView();
                canvas.save();
                // Centres the dialog window: a dialog 900 pixels wide on a 1080-pixel screen is
                // shifted 90 pixels right.
                canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
                canvas.restore();
                texts.add("[dialog " + f.getClass().getSimpleName() + "]");
                texts(top, texts);
            }
        }
        // count is incremented first, so files are numbered from 01 in call order, and %02d keeps
        // them sorted by name up to 99.
        File file = new File(String.format("target/screens/%02d-%s.png", ++count, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + file.getName() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + "): " + texts);
    }

    private static void texts(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees add
        // no texts and are not walked.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks are flattened so each text stays on the single printed SCREEN line.
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
