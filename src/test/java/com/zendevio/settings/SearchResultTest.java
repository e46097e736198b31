/*
 * One Robolectric test that follows a tapped search result into the SearchResult pager, through
 * paging and an error reply, and back. It uses SearchActivityTest's helpers through a static
 * import and calls prepare() first, since the search screen's flags are static. The search
 * screen's controller is kept so it can be paused while the result screen is up and shown again at
 * the end. The test reads SearchResult's static adapterViewPager, vpPager and currentPos directly.
 */
package com.zendevio.settings;

import static com.zendevio.settings.SearchActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.home.HomeContentFragment;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SearchResultTest extends AppTest {

    static String headline(int page) {
        // The fragment at the page and its view must already exist; callers wait for both before
        // reading the headline.
        HomeContentFragment fragment = SearchResult.adapterViewPager.getFragment(page);
        return ((TextView) fragment.getView().findViewById(R.id.head_line)).getText().toString();
    }

    @Test
    public void tappedResultOpensThePagerOnItAndBackReturns() throws Exception {
        prepare();
        String tag = tagged(11);
        ActivityController<SearchActivity> searchController = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
        SearchActivity search = searchController.get();
        until(() -> search.searchView != null && search.isTrending);
        submit(search, tag);
        RecyclerView list = results(search);
        // Waits until the second row has been laid out, so it can be tapped.
        until(() -> list.isShown() && list.findViewHolderForAdapterPosition(1) != null);
        List<String> titles = shownTitles(search);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap only records the started intent; the result screen is then built from that
        // intent by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), intent.getComponent().getClassName());
        Sharedpreference prefs = new Sharedpreference(RuntimeEnvironment.getApplication());
        assertEquals("SearchArticle", prefs.getPrefString(CommonUtills.NEWS_CATEGORY));
        assertEquals(tag, prefs.getPrefString(CommonUtills.TREND_WORD));
        // The search screen is paused and stopped as it would be when the result screen covers it.
        searchController.pause().stop();

        ActivityController<SearchResult> resultController = Robolectric.buildActivity(SearchResult.class, intent).setup();
        SearchResult result = resultController.get();
        // The pager creates its page fragments asynchronously, so the wait lasts until page 1 has
        // a fragment with a view.
        until(() -> SearchResult.adapterViewPager.getFragment(1) != null && SearchResult.adapterViewPager.getFragment(1).getView() != null);
        assertEquals(tag, ((TextView) result.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(titles.size(), SearchResult.vpPager.getAdapter().getCount());
        // The pager opens on the tapped row, position 1, and shows that article's headline.
        assertEquals(1, SearchResult.vpPager.getCurrentItem());
        assertEquals(titles.get(1), headline(1));
        assertTrue(SearchActivity.isSearchResult);

        // A swipe to the next result shows that article.
        SearchResult.vpPager.setCurrentItem(2);
        until(() -> SearchResult.adapterViewPager.getFragment(2) != null && SearchResult.adapterViewPager.getFragment(2).getView() != null);
        assertEquals(2, SearchResult.currentPos);
        assertEquals(titles.get(2), headline(2));

        // Nearing the end loads the next page by the trend word.
        int shown = SearchResult.vpPager.getAdapter().getCount();
        // With ten pages shown, moving to the last one loads the next page by the trend word, and
        // the count grows to eleven.
        SearchResult.vpPager.setCurrentItem(shown - 1);
        until(() -> SearchResult.vpPager.getAdapter().getCount() == 11);

        // A page that the server answers with an error status leaves the pager as it is.
        result.apiService = failing();
        // Page 2 is requested directly through the failing client; once the refresh spinner is
        // hidden the pager must still hold eleven pages.
        result.getOldArticlesBasedOnTrendWord(2, tag);
        until(() -> HomeContentFragment.progressBarRefreshOldArticle.getVisibility() == View.GONE);
        assertEquals(11, SearchResult.vpPager.getAdapter().getCount());

        // Back leaves the pager and clears the search category; the search screen clears the flags when it shows again.
        result.findViewById(R.id.back_arrow).performClick();
        assertTrue(result.isFinishing());
        assertEquals("", prefs.getPrefString(CommonUtills.NEWS_CATEGORY));
        // Restarting and resuming the search screen brings it back into view, and at that point
        // both static flags must be cleared.
        searchController.restart().start().resume();
        assertFalse(SearchActivity.isSearchResult || SearchActivity.firstValue);
    }
}
