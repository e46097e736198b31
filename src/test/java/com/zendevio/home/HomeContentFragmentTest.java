/*
 * Robolectric tests of the home screen's article pages. Each test adds or edits articles on the
 * stub server, fills the app's store through a predicate on each article, and opens the home
 * screen on one article. It then taps views on the current page and checks the screen that the tap
 * starts, along with the dialog, toast or date text that follows. The helpers tap, start and
 * loadedUrl chain together: a tap gives an intent, start builds the screen that intent names, and
 * loadedUrl reads what that screen's WebView loaded.
 */
package com.zendevio.home;

import static com.zendevio.home.HomeActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.settings.SearchActivity;
import com.zendevio.util.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Store;

public class HomeContentFragmentTest extends AppTest {

    @Before
    public void setUp() {
        HomeActivityTest.homeReady();
    }

    /** Taps the view of the current page and returns the screen that the tap started. */
    static Intent tap(HomeActivity home, int id) {
        // The click goes to the page's own view. Robolectric's getNextStartedActivity removes and
        // returns the oldest intent that was started, or null if none was, which is how a tap that
        // starts nothing is detected.
        currentPage().getView().findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The target is checked before the activity is built, so a tap aimed at the wrong screen
        // fails here with both class names. setup() then drives the activity through create, start
        // and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String loadedUrl(Activity activity) {
        // Expects the WebView to be the first child of the content frame; any other layout fails
        // the cast. The shadow reports the last URL passed to loadUrl.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void readMoreOpensTheSourcePageAndTheAuthorNameShowsTheAuthorDialog() throws Exception {
        // The returned map holds the given fields plus the generated article_id used to open the
        // page.
        Map<String, String> article = server().addArticle(Map.of("cid", "1", "language", "Tamil",
                "article_title", "Source page test", "ref_source", "Town gazette",
                "ref_url", "http://www.newsportal.example/source/town.html",
                "author", "Page Writer", "author_details", "Writes about the town"));
        // A predicate that accepts every article, so the pages with ids 102, 104, 107 and 110 used
        // in these tests are available too.
        store(a -> true);
        HomeActivity home = openOn(article.get("article_id"));

        Intent web = tap(home, R.id.more_content);
        assertEquals(article.get("ref_url"), web.getStringExtra("url"));
        assertEquals(article.get("ref_url"), loadedUrl(start(WebViewActivity.class, web)));
        // The second link view leads to the same web screen.
        assertEquals(WebViewActivity.class.getName(), tap(home, R.id.more).getComponent().getClassName());

        currentPage().getView().findViewById(R.id.author_name_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog body shows the author_details field of the article.
        assertEquals("Writes about the town", text(dialog.findViewById(android.R.id.content), R.id.about_author));
        dialog.findViewById(R.id.ok_aboutAuthor).performClick();
        assertFalse(dialog.isShowing());

        goTo(shownIds().indexOf(102)); // a source without a link
        // No screen is started, so only the toast remains.
        assertNull(tap(home, R.id.more_content));
        assertEquals("Nothing more to read!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoAndAudioArticlesOpenTheirPlayers() throws Exception {
        store(a -> true);
        HomeActivity home = openOn("104");

        Intent video = tap(home, R.id.play_icon);
        assertEquals("stubVideo01", video.getStringExtra("video_id"));
        // handle_error is read with a default of false, so the assertion only passes if the extra
        // is actually sent as true.
        assertTrue(video.getBooleanExtra("handle_error", false));
        assertEquals("stubVideo01", start(YouTubePlayerActivity.class, video).getVideoId());
        assertEquals("stubVideo01", tap(home, R.id.videoClick).getStringExtra("video_id"));

        goTo(shownIds().indexOf(110));
        Intent audio = tap(home, R.id.play_icon);
        // The audio intent carries the track URL, and the SoundCloud screen loads that URL
        // unchanged in its WebView.
        assertEquals("https://soundcloud.example/newsdesk/market-roundup", audio.getStringExtra("soundCloudUrl"));
        assertEquals("https://soundcloud.example/newsdesk/market-roundup", loadedUrl(start(SoundCloudWebviewActivity.class, audio)));
    }

    @Test
    public void albumArticleOpensTheAlbumWithItsImages() throws Exception {
        store(a -> true);
        HomeActivity home = openOn("107");

        Intent intent = tap(home, R.id.play_icon);
        // The album's image paths arrive as one comma-separated string in page order.
        assertEquals("/album/107_1.png,/album/107_2.png,/album/107_3.png", intent.getStringExtra("imageAlbumUrl"));
        ImageAlbumActivity album = start(ImageAlbumActivity.class, intent);
        View root = album.findViewById(android.R.id.content);
        assertEquals("Photos 1 of 3", text(root, R.id.textview_image_count));
        assertEquals("Photos: Flower show at the botanical garden", text(root, R.id.textview_article_title));
        ViewPager pager = album.findViewById(R.id.image_album_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        ImageView first = pager.getChildAt(0).findViewById(R.id.imageview_album);
        // The image loads asynchronously, so the test polls for a drawable and then checks that
        // the server was asked for the path under /images.
        waitFor(() -> first.getDrawable() != null);
        assertTrue(server().requests().stream().anyMatch(q -> "/images/album/107_1.png".equals(q.get("uri"))));

        album.findViewById(R.id.textview_close).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void pagesShowHowLongAgoTheArticleWasWritten() throws Exception {
        // Keys are seconds before now, and insertion order is kept. For -3600 the article is dated
        // an hour ahead and still shows "0 seconds ago". For 3600 + 1890 = 5490 s, that is 1.525
        // hours, which shows as 2 Hours. For 86400 + 46800 = 133200 s, that is about 1.54 days,
        // which shows as 2 Days.
        Map<Long, String> cases = new LinkedHashMap<>();
        cases.put(-3600L, "0 seconds ago");
        cases.put(70L, "1 Minute ago");
        cases.put(150L, "2 Minutes ago");
        cases.put(3600L + 600, "1 Hour ago");
        cases.put(3600L + 31 * 60 + 30, "2 Hours ago"); // past the half hour: rounded up
        cases.put(3 * 3600L + 600, "3 Hours ago");
        cases.put(86400L + 3600, "1 Day ago");
        cases.put(86400L + 13 * 3600, "2 Days ago"); // past half a day: rounded up
        cases.put(3 * 86400L + 3600, "3 Days ago");
        Map<Integer, String> expected = new HashMap<>();
        for (Map.Entry<Long, String> c : cases.entrySet()) {
            int id = server().addArticle("1", "Tamil", "1", "Written " + c.getValue(), "Body", "");
            server().editArticle(id, Map.of("cdate", Store.format(Store.now().minusSeconds(c.getKey()))));
            expected.put(id, c.getValue());
        }
        // Written 5 s back, its shown age depends on time passing during the test, so it is
        // matched by the regex below, which accepts 0 to 59 Second or Seconds.
        int seconds = server().addArticle("1", "Tamil", "1", "Written seconds ago", "Body", "");
        server().editArticle(seconds, Map.of("cdate", Store.format(Store.now().minusSeconds(5))));
        store(a -> expected.containsKey(a.getArticleId()) || a.getArticleId() == seconds);
        openOn(null);

        int shownBeforePaging = shownIds().size(); // the last pages fetch older articles from the server
        // Nine cases plus the seconds article gives 10 pages.
        assertEquals(expected.size() + 1, shownBeforePaging);
        for (int position = 0; position < shownBeforePaging; position++) {
            goTo(position);
            // The page's article id links each page to its expected text, whatever order the pages
            // come in.
            int id = currentPage().updatedArticleTable.getArticleId();
            String shown = text(currentPage().getView(), R.id.cdate);
            if (id == seconds) assertTrue(shown, shown.matches("[1-5]?\\d Seconds? ago"));
            else assertEquals(expected.get(id), shown);
        }
    }

    @Test
    public void searchResultPageOfAnArticleWithAnUnreadableDateShowsNoTime() throws Exception {
        int id = server().addArticle("1", "Tamil", "1", "Undated", "Body", "");
        // A cdate that cannot be parsed; its page must still open and show an empty time.
        server().editArticle(id, Map.of("cdate", "someday"));
        store(a -> a.getArticleId() == id);
        // The flag is static and shared across tests, so the finally block resets it even when an
        // assertion fails.
        SearchActivity.isSearchResult = true;
        try {
            openOn(String.valueOf(id));
            assertEquals("Undated", text(currentPage().getView(), R.id.head_line));
            assertEquals("", text(currentPage().getView(), R.id.cdate));
        } finally {
            SearchActivity.isSearchResult = false;
        }
    }
}
