/*
 * Robolectric tests of SearchActivity against the stub server: trending words, typed suggestions
 * with the match marked, submitted searches with paging, offline use, tapped suggestions and
 * trending words, and error replies. The static helpers are shared with SearchResultTest through a
 * static import. prepare() resets the preferences and SearchActivity's static flags isSearchResult
 * and firstValue, which would otherwise carry over between tests. tagged() seeds articles that
 * only a new random tag finds, requests() counts the server's recorded requests, open() waits
 * until the trending words are listed, and submit() types a word and fires the search action.
 */
package com.zendevio.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.home.HomeActivity;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.adapters.SearchListAdapter;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;
import com.zendevio.util.ui.progress.SpinKitView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

public class SearchActivityTest extends AppTest {

    /**
     * The stub server's trending module; get() and serverTitles() query it directly to learn what
     * the app is expected to show.
     */
    static final String API = "http://www.portal.example/api/index.php?module=trending";
    static final Random RANDOM = new Random();
    static Sharedpreference prefs;

    @Before
    public void setUp() {
        prepare();
    }

    /**
     * Static so SearchResultTest can call it. It marks both tutorials completed, empties the
     * stored news category and clears the two static flags of SearchActivity.
     */
    static void prepare() {
        server();
        prefs = new Sharedpreference(RuntimeEnvironment.getApplication());
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        prefs.setPrefString(CommonUtills.NEWS_CATEGORY, "");
        SearchActivity.isSearchResult = false;
        SearchActivity.firstValue = false;
    }

    /** Waits with the main looper's clock running, so layout passes happen as on a phone. */
    static void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the main looper's clock 20 ms ahead, which runs delayed posts and
            // layout, then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static JsonObject get(String url) throws Exception {
        // The body is read whole as UTF-8 and parsed as one JSON object; try-with-resources closes
        // the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Titles of the server's trend list for the word, page 0. */
    static List<String> serverTitles(String word) throws Exception {
        List<String> titles = new ArrayList<>();
        // The word is URL-encoded into the query, and the titles are collected in the order of the
        // reply's "a_list" array.
        for (JsonElement a : get(API + "&view=trend_list&q=" + URLEncoder.encode(word, "UTF-8")).getAsJsonArray("a_list")) {
            titles.add(a.getAsJsonObject().get("article_title").getAsString());
        }
        return titles;
    }

    /** A new tag shared by count new articles whose titles do not contain it. */
    static String tagged(int count) {
        // The tag is "zq" plus eight random lowercase letters, for example "zqkfmtpaxe". The
        // articles are titled "Harbour match report 0" up to count - 1 and carry "#" + tag, so
        // only the tag links them to the word; with count 0 only a fresh word is returned.
        StringBuilder tag = new StringBuilder("zq");
        for (int i = 0; i < 8; i++) tag.append((char) ('a' + RANDOM.nextInt(26)));
        for (int i = 0; i < count; i++) {
            server().addArticle("3", "Tamil", "1", "Harbour match report " + i, "Desc " + i, "#" + tag);
        }
        return tag.toString();
    }

    static int requests(String part) {
        int n = 0;
        // Counts every recorded request whose URI contains the text, for example "q=" + tag +
        // "&page=1" for the second page of a search.
        for (Map<String, String> r : server().requests()) if (r.get("uri").contains(part)) n++;
        return n;
    }

    static SearchActivity open(Intent intent) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // setup() returns before the trending words arrive, so the wait lasts until the search
        // view exists and the trending list is shown.
        until(() -> search.searchView != null && search.isTrending);
        return search;
    }

    static SearchActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    }

    static TextView field(SearchActivity search) {
        return search.findViewById(R.id.search_src_text);
    }

    /** Types a word that no stored title holds (the trending words stay listed), then submits it. */
    static void submit(SearchActivity search, String text) {
        // The adapter in place before typing is kept, so the wait can tell that the typing has
        // been handled. The new adapter must come while isTrending is still true, before the
        // search action is fired.
        Object before = search.listView.getAdapter();
        field(search).setText(text);
        until(() -> search.listView.getAdapter() != before && search.isTrending);
        field(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static RecyclerView results(SearchActivity search) {
        return search.findViewById(R.id.searchList);
    }

    static List<String> shownTitles(SearchActivity search) {
        List<String> titles = new ArrayList<>();
        SearchListAdapter adapter = (SearchListAdapter) results(search).getAdapter();
        // Titles are read from the adapter's list, only for the first getItemCount entries, so the
        // result matches what the list shows.
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.updatedArticleTableList.get(i).getArticleTitle());
        return titles;
    }

    /** The app's requests sent where the server answers with an error status (404) and no body. */
    static ApiInterface failing() {
        // Tests put this client into an activity's apiService field to drive its error branch,
        // then put the working one back.
        return RetrofitAPIClient.build("http://www.portal.example/gone/").create(ApiInterface.class);
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void opensFromHomeWithTheServersTrendingWords() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.txt_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Home starts search for result with request code 13; the same code comes back when a
        // trending word is tapped.
        assertEquals(13, started.requestCode);
        SearchActivity search = open(started.intent);
        JsonArray words = get(API).getAsJsonArray("trend_words");
        ListView list = search.findViewById(R.id.list);
        // The list must show each trending word of the server's reply, in the same order.
        assertEquals(words.size(), list.getAdapter().getCount());
        for (int i = 0; i < words.size(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.trend_word);
            assertEquals(words.get(i).getAsString(), row.getText().toString());
        }
        assertEquals(View.VISIBLE, search.findViewById(R.id.trending_txt).getVisibility());
        assertTrue(list.isShown());
    }

    @Test
    public void typingListsStoredTitlesWithTheTypedPartMarked() {
        String tag = tagged(0);
        // The title holds the tag in upper case and the typed text drops "zq". For example, tag
        // "zqabcdefgh" is typed as "abcdefgh" and shown in "Quay ZQABCDEFGH reopens", so the match
        // is found regardless of case and the red span runs from 7 to 15.
        String title = "Quay " + tag.toUpperCase() + " reopens";
        server().addArticle("3", "Tamil", "1", title, "Desc", "#quay");
        SearchActivity search = open();
        int before = requests("/search/_suggest");
        String typed = tag.substring(2);
        field(search).setText(typed);
        ListView list = search.findViewById(R.id.list);
        until(() -> !search.isTrending && list.getAdapter().getCount() == 1);
        // Typing must cause exactly one request to the suggest endpoint.
        assertEquals(before + 1, requests("/search/_suggest"));
        Spanned row = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.search_txt)).getText();
        assertEquals(title, row.toString());
        int start = title.indexOf(typed.toUpperCase());
        for (ForegroundColorSpan span : row.getSpans(0, row.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.RED) {
                assertEquals(start, row.getSpanStart(span));
                assertEquals(start + typed.length(), row.getSpanEnd(span));
            } else {
                assertEquals(Color.BLACK, span.getForegroundColor());
                assertEquals(title.length(), row.getSpanEnd(span));
            }
        }
        // Exactly two colour spans are expected: the red one on the match and a black one ending
        // at the end of the title.
        assertEquals(2, row.getSpans(0, row.length(), ForegroundColorSpan.class).length);
        assertEquals(View.GONE, search.findViewById(R.id.trending_txt).getVisibility());
    }

    @Test
    public void submittedWordListsItsArticlesAndTheEndLoadsTheNextPage() throws Exception {
        // Eleven matching articles: the first page shows ten, and scrolling to the last row loads
        // page 1, which holds the eleventh.
        String tag = tagged(11);
        SearchActivity search = open();
        submit(search, tag);
        SpinKitView spinner = search.findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner must be drawn in the app's accent colour.
        assertEquals(ContextCompat.getColor(search, R.color.colorAccent), ((com.zendevio.util.ui.progress.Sprite) spinner.getIndeterminateDrawable()).getColor());
        RecyclerView list = results(search);
        until(() -> list.isShown() && list.getAdapter().getItemCount() == 10);
        assertFalse(search.isFinishing());
        assertEquals(serverTitles(tag), shownTitles(search));
        assertEquals(View.GONE, spinner.getVisibility());
        list.scrollToPosition(9);
        until(() -> list.getAdapter().getItemCount() == 11);
        // Only one request may ask for page 1; its single article is the first one seeded.
        assertEquals(1, requests("q=" + tag + "&page=1"));
        assertEquals("Harbour match report 0", shownTitles(search).get(10));
    }

    @Test
    public void offlineTheSearchOnlyShowsTheMessage() throws Exception {
        String tag = tagged(1);
        SearchActivity search = open();
        // getInstance binds the util singleton, and reflection reads the context it keeps, so the
        // shadowed ConnectivityManager is the one the app checks.
        NewsAppUtil.getInstance(search);
        Field f = NewsAppUtil.class.getDeclaredField("mContext");
        f.setAccessible(true);
        ConnectivityManager cm = (ConnectivityManager) ((Context) f.get(null)).getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is restored in finally, so a failed assertion cannot leave the rest of the
        // test offline.
        try {
            shadowOf(cm).setActiveNetworkInfo(null);
            submit(search, tag);
            assertEquals("Go Online to use 'Search' feature", ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        assertEquals(View.GONE, search.findViewById(R.id.progressbar).getVisibility());
        // The pause and the extra looper pass give any request time to reach the server, so a
        // count of zero shows that none was sent.
        Thread.sleep(300);
        until(() -> true);
        assertEquals(0, requests("q=" + tag));
    }

    @Test
    public void tappedSuggestionShowsItsArticlesAndBackClearsTheFlags() {
        String tag = tagged(0);
        String title = "Ferry " + tag + " timetable";
        server().addArticle("3", "Tamil", "1", title, "Desc", "#ferry");
        SearchActivity search = open();
        field(search).setText(tag);
        ListView list = search.findViewById(R.id.list);
        until(() -> !search.isTrending && list.getAdapter().getCount() == 1);
        Object suggestions = list.getAdapter();
        // Tapping a suggestion puts its title into the field, sets both static flags, and stores
        // "SearchArticle" as the category and the title as the trend word.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(title, field(search).getText().toString());
        assertTrue(SearchActivity.isSearchResult && SearchActivity.firstValue);
        assertEquals("SearchArticle", prefs.getPrefString(CommonUtills.NEWS_CATEGORY));
        assertEquals(title, prefs.getPrefString(CommonUtills.TREND_WORD));
        // Filling the field asks for suggestions again; which of the two replies comes last decides the view shown.
        RecyclerView results = results(search);
        until(() -> list.getAdapter() != suggestions && results.getAdapter().getItemCount() == 1
                && search.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(List.of(title), shownTitles(search));

        // Back (the field is expanded, so Back collapses it) leaves the screen and clears the flags.
        View decor = search.getWindow().getDecorView();
        // Back is sent as a down and then an up event, as a hardware key would deliver it.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
        assertFalse(SearchActivity.isSearchResult || SearchActivity.firstValue);
        assertEquals("", prefs.getPrefString(CommonUtills.NEWS_CATEGORY));
    }

    @Test
    public void tappedTrendingWordReturnsItsArticlesToHome() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.txt_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SearchActivity search = open(started.intent);
        ListView list = search.findViewById(R.id.list);
        String word = (String) list.getAdapter().getItem(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        until(search::isFinishing);
        assertEquals(13, shadowOf(search).getResultCode());
        Intent data = shadowOf(search).getResultIntent();
        assertEquals(word, data.getStringExtra("trendword"));
        shadowOf(home).receiveResult(started.intent, 13, data);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < HomeActivity.adapterViewPager.getCount(); i++) {
            shown.add(HomeActivity.adapterViewPager.updatedArticleTableList.get(i).getArticleTitle());
        }
        assertEquals(serverTitles(word), shown);
        assertEquals(word, ((TextView) home.findViewById(R.id.categoryName)).getText().toString());
    }

    @Test
    public void aNewSearchPagesFromItsOwnFirstPage() {
        // Two separate tags of eleven articles each, so each search has a second page of its own.
        String first = tagged(11), second = tagged(11);
        SearchActivity search = open();
        submit(search, first);
        RecyclerView list = results(search);
        until(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        until(() -> list.getAdapter().getItemCount() == 11);
        submit(search, second);
        until(() -> list.isShown() && list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        until(() -> list.getAdapter().getItemCount() == 11);
        // The second search's page 1 is requested exactly once, so paging starts again from the
        // new word's first page.
        assertEquals(1, requests("q=" + second + "&page=1"));
    }

    @Test
    public void errorRepliesEndTheSpinnersOfTheSearchAndOfTheNextPage() {
        String first = tagged(1), second = tagged(11);
        SearchActivity search = open();
        // The working client is kept to be put back after the failing request.
        ApiInterface working = search.apiService;
        search.apiService = failing();
        submit(search, first);
        // An error reply to the search must end with the "No Articles to display" toast and a
        // hidden spinner.
        until(() -> "No Articles to display".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, search.findViewById(R.id.progressbar).getVisibility());

        search.apiService = working;
        submit(search, second);
        RecyclerView list = results(search);
        until(() -> list.isShown() && list.getAdapter().getItemCount() == 10);
        search.apiService = failing();
        // Requests to the failing path are counted, so the wait can tell that the next-page
        // request was sent; isLoading turning false shows that its failure was handled.
        int before = requests("/gone/");
        list.scrollToPosition(9);
        until(() -> requests("/gone/") > before && !search.isLoading);
        assertEquals(View.GONE, search.findViewById(R.id.progressBar1).getVisibility());
        // A failed next page hides the bottom spinner and adds no rows.
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
