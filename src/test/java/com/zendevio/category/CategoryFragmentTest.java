/*
 * Exercises the home screen's category menu on data fetched from the server in storeServerData.
 * That method runs before each test, fills the category and article tables and marks the tutorial
 * and help hints as already seen. Tests open HomeActivity through startHomeAndOpenMenu, act on the
 * menu's nine icon/label slots through ICONS and LABELS, drain the main looper with idle and check
 * the resulting feed with assertFeed. State is read from HomeActivity's static fields and from
 * shared preferences, which the app also writes, so each check follows the click whose effect it
 * tests.
 */
package com.zendevio.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lotame.android.CrowdControl;
import com.zendevio.AppTest;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.Category;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.CategoryDetails;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.adapters.NewsAdapter;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The category menu and its overflow list, opened from the home screen's article page. */
public class CategoryFragmentTest extends AppTest {

    /**
     * Slot i is the pair ICONS[i] and LABELS[i]; both arrays must keep the same length and order,
     * because the tests match slot i to the i-th stored category.
     */
    private static final int[] ICONS = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
            R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8, R.id.imageButton9};
    private static final int[] LABELS = {R.id.Settings, R.id.textView2, R.id.textView3, R.id.textView4,
            R.id.textView5, R.id.textView6, R.id.bookmarksText, R.id.textView8, R.id.textView9};
    /**
     * Expected toast when a chosen category has no stored articles; it must match the app's text
     * exactly, wording included.
     */
    private static final String NO_ARTICLES = "There are no article to display in this category";

    private Context app;
    private Repo repo;
    private Sharedpreference prefs;
    private HomeActivity home;

    /** Categories and articles of the stand-in server, stored as the download screen stores them. */
    @Before
    public void storeServerData() throws Exception {
        server();
        app = RuntimeEnvironment.getApplication();
        repo = Repo.getInstance(app);
        prefs = new Sharedpreference(app);
        // Requests run synchronously with execute(), so the tables are full before any activity
        // starts.
        ApiInterface api = RetrofitAPIClient.getClient(app).create(ApiInterface.class);
        Gson gson = new Gson();
        // Created before the static getDeviceId calls below.
        NewsAppUtil.getInstance(app);
        for (CategoryDetails c : api.getArticleCategory(NewsAppUtil.getDeviceId(), "category_list", BaseRequest.APP_VERSION).execute().body().getClist()) {
            // Each response object is turned back into JSON with Gson, so the app's own fromJSON
            // parsing builds the row.
            repo.repoCategories.insert(new Category().fromJSON(new JSONObject(gson.toJson(c))));
        }
        for (ArticleDetails a : api.getLatestArticle(NewsAppUtil.getDeviceId(), BaseRequest.APP_VERSION).execute().body().getAlist()) {
            UpdatedArticleTable row = new UpdatedArticleTable().fromJSON(new JSONObject(gson.toJson(a)));
            row.setCategoryId(a.getCategoryId());
            row.setInsert_type("0");
            repo.repoArticles.update(row);
        }
        // With these three flags set, the home screen opens without the tutorial dialog, and the
        // first category tap switches the feed instead of only storing the help flag (see
        // firstTapOnlyStoresHelpFlag).
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
        prefs.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, true);
        prefs.putBoolean(CommonUtills.MULTI_CATEGORY_HELP, true);
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void menuShowsStoredCategories() {
        List<Category> all = repo.repoCategories.getAll();
        CategoryFragment menu = startHomeAndOpenMenu(null);
        for (int i = 0; i < 9; i++) {
            // Slots beyond the stored categories must have empty labels.
            assertEquals(i < all.size() ? all.get(i).getCategoryName() : "", label(menu, i).getText().toString());
        }
        // Icon numbers index iconCollection from 1: icon "3" selects iconCollection[2].
        assertTrue(shows(icon(menu, 1), CategoryFragment.iconCollection[Integer.parseInt(all.get(1).getIcon()) - 1]));
        assertEquals(View.VISIBLE, view(menu, R.id.img_close).getVisibility());
        assertEquals(View.GONE, view(menu, R.id.img_ok).getVisibility());
        // The home screen's menu button is hidden while the menu is open;
        // tapSwitchesFeedToThatCategory checks that it comes back.
        assertEquals(View.INVISIBLE, HomeActivity.imgMenu.getVisibility());
    }

    @Test
    public void tapSwitchesFeedToThatCategory() {
        CategoryFragment menu = startHomeAndOpenMenu(null);
        NewsAdapter before = HomeActivity.adapterViewPager;
        // Puts a stories count on screen first, so the later check that the tap turns
        // stories_count into the refresh text means something.
        home.storiesCountInVisible("4");
        prefs.putBoolean(CommonUtills.ADS_LOTAME, true);
        // Cleared so the waitFor at the end sees only the segment sent for this tap; waitFor
        // rather than idle is used because the batch is sent asynchronously.
        CrowdControl.SENT_BATCHES.clear();
        icon(menu, 2).performClick();
        idle();
        // A category switch builds a new adapter, so identity, not contents, shows that the feed
        // was replaced.
        assertNotSame(before, HomeActivity.adapterViewPager);
        assertFeed("Business", "2");
        assertEquals("2", HomeActivity.present_category_id);
        // The adapter clears the name of a single category, so older pages are fetched by its id.
        assertEquals("", prefs.getPrefString(CommonUtills.NEWS_CATEGORY));
        assertEquals("Business", ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.home_refresh), ((TextView) home.findViewById(R.id.stories_count)).getText().toString());
        assertFalse(menu.isAdded());
        assertEquals(View.VISIBLE, HomeActivity.imgMenu.getVisibility());
        waitFor(() -> CrowdControl.SENT_BATCHES.contains(List.of(new AbstractMap.SimpleImmutableEntry<>("seg", "News:Business"))));
    }

    @Test
    public void longPressSelectsSeveralAndOkShowsMyGenre() {
        CategoryFragment menu = startHomeAndOpenMenu(null);
        NewsApp.tracker().clearHits();
        // A long press enters multi-select: ok replaces close, slot 0's label fades and the
        // pressed category becomes the first selection.
        assertTrue(icon(menu, 1).performLongClick());
        assertEquals(View.VISIBLE, view(menu, R.id.img_ok).getVisibility());
        assertEquals(View.GONE, view(menu, R.id.img_close).getVisibility());
        assertEquals(color(R.color.fade_gray), label(menu, 0).getCurrentTextColor());
        assertSelected(menu, 1, R.drawable.ic_cat_politics_red, true);
        icon(menu, 3).performClick();
        icon(menu, 5).performClick();
        // The second tap on slot 5 deselects it, leaving only categories 1 and 3.
        icon(menu, 5).performClick();
        assertSelected(menu, 5, R.drawable.ic_cat_cinema_white, false);
        view(menu, R.id.img_ok).performClick();
        idle();
        assertFeed("My Genre", "1", "3");
        assertEquals("My Genre", ShadowToast.getTextOfLatestToast());
        assertEquals("1,3", prefs.getPrefString(CommonUtills.MULTI_CATEGORY));
        assertTrue(prefs.getBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED));
        Map<String, String> hit = NewsApp.tracker().getHits().get(0);
        assertEquals("MultiCategory", hit.get("action"));
        // The label joins the selected ids with a trailing "-" and the value concatenates them:
        // ids 1 and 3 give "1-3-" and "13".
        assertEquals("1-3-", hit.get("label"));
        assertEquals("13", hit.get("value"));
        assertFalse(menu.isAdded());

        // The next opening restores the selection; emptying it leaves multi mode.
        menu = openMenu();
        assertEquals(View.VISIBLE, view(menu, R.id.img_ok).getVisibility());
        assertSelected(menu, 1, R.drawable.ic_cat_politics_red, true);
        assertSelected(menu, 3, R.drawable.ic_cat_sports_red, true);
        assertSelected(menu, 2, R.drawable.ic_cat_business_white, false);
        // Deselecting both restored entries empties the selection, which returns the menu to
        // single mode and clears both stored preferences.
        icon(menu, 1).performClick();
        icon(menu, 3).performClick();
        assertEquals(View.GONE, view(menu, R.id.img_ok).getVisibility());
        assertEquals(View.VISIBLE, view(menu, R.id.img_close).getVisibility());
        assertEquals(color(R.color.black), label(menu, 0).getCurrentTextColor());
        assertFalse(prefs.getBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED));
        assertEquals("", prefs.getPrefString(CommonUtills.MULTI_CATEGORY));
    }

    @Test
    public void moreOpensOverflowListWhoseTapSwitchesFeed() {
        // Adds ids 9001 to 9004, the third with icon "0" and the others with icon "25"; the list
        // then exceeds nine, so slot 4 turns into More.
        for (int i = 1; i <= 4; i++) addCategory("900" + i, "Extra " + i, i == 3 ? "0" : "25");
        List<Category> all = repo.repoCategories.getAll();
        CategoryFragment menu = startHomeAndOpenMenu(null);
        assertEquals("More", label(menu, 4).getText().toString());
        assertTrue(shows(icon(menu, 4), R.drawable.miscellenous));
        assertEquals(all.get(8).getCategoryName(), label(menu, 8).getText().toString());
        icon(menu, 4).performClick();
        idle();
        assertFalse(menu.isAdded());
        MoreCategories more = (MoreCategories) home.getSupportFragmentManager().findFragmentByTag("More");
        // Past the ninth category, then the one whose slot "More" took.
        int[] texts = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        // Eight categories take slots, so eleven categories leave three for the overflow: the
        // tenth, the eleventh and the fifth. That is why text4 must stay hidden.
        String[] expected = {all.get(9).getCategoryName(), all.get(10).getCategoryName(), all.get(4).getCategoryName()};
        for (int i = 0; i < 3; i++) assertEquals(expected[i], ((TextView) more.getView().findViewById(texts[i])).getText().toString());
        assertEquals(View.GONE, more.getView().findViewById(R.id.text4).getVisibility());
        assertTrue(shows(more.getView().findViewById(R.id.image1), R.drawable.newspaper));
        // text3 is the displaced fifth category, whose id 4 and name Technology assertFeed then
        // checks.
        more.getView().findViewById(R.id.text3).performClick();
        idle();
        assertFeed("Technology", "4");
        assertEquals("4", HomeActivity.present_category_id);
        assertFalse(more.isAdded());
    }

    @Test
    public void firstTapOnlyStoresHelpFlag() {
        // With the help flag false, the first icon tap only sets the flag; the menu stays open and
        // the adapter is unchanged.
        prefs.putBoolean(CommonUtills.MULTI_CATEGORY_HELP, false);
        CategoryFragment menu = startHomeAndOpenMenu(null);
        NewsAdapter before = HomeActivity.adapterViewPager;
        // A label tap leaves the flag false, so the icon tap right after is the one that sets it.
        label(menu, 2).performClick();
        assertFalse(prefs.getBoolean(CommonUtills.MULTI_CATEGORY_HELP));
        icon(menu, 2).performClick();
        idle();
        assertTrue(prefs.getBoolean(CommonUtills.MULTI_CATEGORY_HELP));
        assertSame(before, HomeActivity.adapterViewPager);
        assertTrue(menu.isAdded());
        prefs.putBoolean(CommonUtills.MULTI_CATEGORY_HELP, false);
        // Under the same rule, a long press also only sets the flag and does not enter
        // multi-select.
        icon(menu, 3).performLongClick();
        assertTrue(prefs.getBoolean(CommonUtills.MULTI_CATEGORY_HELP));
        assertEquals(View.GONE, view(menu, R.id.img_ok).getVisibility());
        // With the flag set, a label tap switches the feed as an icon tap does.
        label(menu, 2).performClick();
        idle();
        assertFeed("Business", "2");
    }

    @Test
    public void closeAndBackDismissOrPickFirstSlotOnceStoredSelectionIsEmptied() {
        // A stored selection of category 2 together with the long-press flag makes the home screen
        // open on My Genre.
        prefs.putBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED, true);
        prefs.setPrefString(CommonUtills.MULTI_CATEGORY, "2");
        CategoryFragment menu = startHomeAndOpenMenu(null);
        assertFeed("My Genre", "2");
        // Back acts only on key up: after the down event the menu is still attached.
        menu.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(menu.isAdded());
        menu.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(menu.isAdded());
        assertFeed("My Genre", "2");

        menu = openMenu();
        // Deselecting the only restored category empties the selection; back then picks slot 0,
        // All News, and stores it as the current category.
        icon(menu, 2).performClick();
        menu.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(menu.isAdded());
        assertFeed("All News");
        assertEquals("All News", prefs.getPrefString(CommonUtills.NEWS_CATEGORY));

        menu = openMenu();
        // Close dismisses without switching the feed, and the menu button reappears.
        view(menu, R.id.img_close).performClick();
        idle();
        assertFalse(menu.isAdded());
        assertEquals(View.VISIBLE, HomeActivity.imgMenu.getVisibility());
    }

    // ---- rules ----------------------------------------------------------------------------------

    /** Nine categories all get a slot; ids joined beyond int range still reach GA; empty categories. */
    @Test
    public void nineCategoriesFitWithoutMoreAndEmptyCategoriesKeepFeed() {
        // Id 2000000001 written after id 1 gives 12000000001, above Integer.MAX_VALUE
        // (2147483647); the hit's value below checks that it still arrives whole.
        addCategory("2000000001", "Extra A", "25");
        addCategory("90002", "Extra B", "0");
        List<Category> all = repo.repoCategories.getAll();
        CategoryFragment menu = startHomeAndOpenMenu(null);
        for (int i = 0; i < 9; i++) assertEquals(all.get(i).getCategoryName(), label(menu, i).getText().toString());
        // Slot 8 holds Extra B, whose icon "0" falls back to the newspaper.
        assertTrue(shows(icon(menu, 8), R.drawable.newspaper));
        Object shown = HomeActivity.vpPager.getAdapter();
        // Slot 7 is Extra A, which has no stored articles: the toast appears, the menu stays open
        // and both pager references keep the old adapter.
        icon(menu, 7).performClick();
        idle();
        assertEquals(NO_ARTICLES, ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isAdded());
        assertSame(shown, HomeActivity.vpPager.getAdapter());
        assertSame(shown, HomeActivity.adapterViewPager);

        NewsApp.tracker().clearHits();
        icon(menu, 1).performLongClick();
        icon(menu, 7).performClick();
        view(menu, R.id.img_ok).performClick();
        idle();
        // Only category 1's articles are shown, because Extra A has none, yet its id is still in
        // the selection.
        assertFeed("My Genre", "1");
        assertEquals("12000000001", NewsApp.tracker().getHits().get(0).get("value"));

        // Ok on a selection without articles: toast, yet the selection is stored and the menu closes.
        menu = openMenu();
        // Deselecting slot 1 leaves Extra A as the whole selection.
        icon(menu, 1).performClick();
        view(menu, R.id.img_ok).performClick();
        idle();
        assertEquals(NO_ARTICLES, ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isAdded());
        assertEquals("2000000001", prefs.getPrefString(CommonUtills.MULTI_CATEGORY));
    }

    /** Categories without an icon ("0") show the newspaper also in slot 0 and when selected or restored. */
    @Test
    public void categoriesWithoutIconShowTheNewspaperInMultiSelect() {
        List<Category> all = repo.repoCategories.getAll();
        // Editing the returned objects does not change the table, so it is cleared and refilled
        // from the edited list.
        all.get(0).setIcon("0");
        all.get(2).setIcon("0");
        repo.clearTable(Category.class);
        all.forEach(repo.repoCategories::insert);
        CategoryFragment menu = startHomeAndOpenMenu(null);
        assertTrue(icon(menu, 1).performLongClick());
        // Slot 0's category now has icon "0", so it shows the newspaper in multi-select too.
        assertTrue(shows(icon(menu, 0), R.drawable.newspaper));
        icon(menu, 2).performClick();
        assertSelected(menu, 2, R.drawable.newspaper, true);
        view(menu, R.id.img_ok).performClick();
        idle();
        assertFeed("My Genre", "1", "2");

        menu = openMenu();
        assertSelected(menu, 2, R.drawable.newspaper, true);
        icon(menu, 2).performClick();
        assertSelected(menu, 2, R.drawable.newspaper, false);
        icon(menu, 1).performClick();
        // Emptying the selection returns to single mode, and slot 0 still shows the newspaper.
        assertTrue(shows(icon(menu, 0), R.drawable.newspaper));
        assertEquals(View.VISIBLE, view(menu, R.id.img_close).getVisibility());
    }

    /** Ok on a restored selection shows it even when another feed (All News) was stored meanwhile. */
    @Test
    public void restoredSelectionOkIgnoresTheFeedStoredMeanwhile() {
        prefs.putBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED, true);
        prefs.setPrefString(CommonUtills.MULTI_CATEGORY, "1,3");
        // Opening on an article of category 2 makes the home screen store All News as the feed; ok
        // must still apply the restored selection 1,3.
        String businessArticle = String.valueOf(repo.repoArticles.getArticleByID("2", "Tamil").get(0).getArticleId());
        CategoryFragment menu = startHomeAndOpenMenu(new Intent().putExtra("articleId", businessArticle));
        assertEquals("All News", prefs.getPrefString(CommonUtills.NEWS_CATEGORY));
        view(menu, R.id.img_ok).performClick();
        idle();
        assertFeed("My Genre", "1", "3");
    }

    // ---- helpers --------------------------------------------------------------------------------

    private void addCategory(String id, String name, String icon) {
        Category c = new Category();
        c.setCategoryId(id);
        c.setCategoryName(name);
        c.setIcon(icon);
        repo.repoCategories.insert(c);
    }

    private CategoryFragment startHomeAndOpenMenu(Intent extras) {
        Intent intent = new Intent(app, HomeActivity.class);
        if (extras != null) intent.putExtras(extras);
        // setup() runs create, start, resume and visible, so the home screen is laid out before
        // its menu button is clicked.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return openMenu();
    }

    /** The home screen's menu button clicks the current page's categories_image. */
    private CategoryFragment openMenu() {
        home.findViewById(R.id.img_menu).performClick();
        idle();
        // Looked up by the tag the home screen adds it under; the isAdded check fails early if the
        // click opened nothing.
        CategoryFragment menu = (CategoryFragment) home.getSupportFragmentManager().findFragmentByTag("Categories Fragment");
        assertTrue(menu.isAdded());
        return menu;
    }

    /** The pager shows the stored Tamil articles of these categories (none given: all) under this header. */
    private void assertFeed(String header, String... categoryIds) {
        NewsAdapter adapter = HomeActivity.adapterViewPager;
        assertSame(adapter, HomeActivity.vpPager.getAdapter());
        // TreeSets compare ids regardless of order and of duplicates in the adapter's list.
        Set<Integer> expected = new TreeSet<>(), shown = new TreeSet<>();
        for (UpdatedArticleTable a : repo.repoArticles.getAll()) {
            // No ids means every category, as for All News.
            boolean inFeed = categoryIds.length == 0 || Arrays.asList(categoryIds).contains(a.getCategoryId());
            if ("Tamil".equals(a.getLanguage()) && inFeed) expected.add(a.getArticleId());
        }
        for (UpdatedArticleTable a : adapter.updatedArticleTableList) shown.add(a.getArticleId());
        // Guards against a pass on nothing, where an empty expected set would equal an empty feed.
        assertFalse(expected.isEmpty());
        assertEquals(expected, shown);
        assertEquals(header, ((TextView) home.findViewById(R.id.categoryName)).getText().toString());
        assertEquals(header, HomeActivity.strCategoryName);
        // Every switch is expected to reset the pager to its first page.
        assertEquals(0, HomeActivity.currentPosition);
    }

    private void assertSelected(CategoryFragment menu, int slot, int iconRes, boolean selected) {
        assertTrue(shows(icon(menu, slot), iconRes));
        assertEquals(color(selected ? R.color.white : R.color.black), label(menu, slot).getCurrentTextColor());
        // The selection is checked in the fragment's own list, by the category id of the slot,
        // besides the label colour.
        assertEquals(selected, menu.selectedCategoryArrayList.contains(repo.repoCategories.getAll().get(slot).getCategoryId()));
    }

    private boolean shows(View image, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so comparing them tells
        // which resource an ImageView shows.
        return ((ImageView) image).getDrawable().getConstantState() == ContextCompat.getDrawable(home, drawable).getConstantState();
    }

    private int color(int res) {
        return ContextCompat.getColor(home, res);
    }

    private static View view(CategoryFragment menu, int id) {
        return menu.getView().findViewById(id);
    }

    private static ImageView icon(CategoryFragment menu, int slot) {
        return (ImageView) view(menu, ICONS[slot]);
    }

    private static TextView label(CategoryFragment menu, int slot) {
        return (TextView) view(menu, LABELS[slot]);
    }

    /**
     * Runs only the tasks already due on the main looper; unlike AppTest.waitFor it does not wait
     * for other threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
