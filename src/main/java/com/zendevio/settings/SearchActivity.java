/*
 * Runs the news search screen: it lists trending words on open, live suggestions while the user
 * types, and article results for a submitted or tapped word, loading more pages as the list is
 * scrolled. Typed text goes to getSuggestWords, which fills suggestionList. A submit or a list tap
 * goes to searchWord, which resets paging and clears the shared results list. getTrendingArticles
 * then stores each article in the local repo and in preferences, and either returns the word to
 * the caller or shows the results. The isTrending flag decides which of these happens. searchView
 * is assigned only in onCreateOptionsMenu, and searchWord and list taps call into it.
 */
package com.zendevio.settings;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.dbhelpers.RepoArticles;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.adapters.SearchAdapter;
import com.zendevio.util.adapters.SearchListAdapter;
import com.zendevio.util.adapters.SuggestionAdapter;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;
import com.zendevio.util.ui.progress.RotatingPlane;
import com.zendevio.util.ui.progress.SpinKitView;
import com.zendevio.util.ui.progress.Sprite;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    /**
     * Stays null until onCreateOptionsMenu finds the action view; searchWord and suggestion taps
     * call methods on it without a null check.
     */
    SearchView searchView = null;
    private SearchAdapter searchAdapter;
    private String[] strArrData = new String[]{};
    /**
     * Passed to getAllArticlesByDescenDateTime when picking the article to evict from the local
     * store.
     */
    String language = "Tamil";
    private String DEVICE_ID;
    /**
     * The query of the current result set, set by searchWord and reused by getMoreSearchArticles
     * so later pages match the first one; the adapters built in onCreate receive its initial empty
     * value.
     */
    String textToSearch = "";
    /**
     * Public and static; set true only when a suggestion (not a trending word) is tapped, and
     * cleared again in onResume and onBackPressed.
     */
    public static boolean firstValue, isSearchResult;
    //adapters
    SuggestionAdapter suggestionAdapter;
    SearchListAdapter searchListAdapter;
    /**
     * apiElasticService serves only the suggestion request; apiService serves trending words and
     * both article page requests.
     */
    ApiInterface apiService, apiElasticService;

    /**
     * Maps the "atag" column to the search_txt view for the SearchAdapter built in onCreate.
     */
    final String[] from = new String[]{"atag"};
    final int[] to = new int[]{R.id.search_txt};

    //view to set UI
    ListView listView;
    TextView trendingtxt;
    Sharedpreference myPreference;
    ProgressBar progress;
    SpinKitView progressbar;
    RecyclerView recyclerView;
    /**
     * Blocks the scroll listener from starting a second page request while one is pending; only
     * the getMoreSearchArticles callbacks clear it.
     */
    boolean isLoading;
    Sprite drawable;
    //lists
    List<UpdatedArticleTable> updatedArticleTablesList = new ArrayList<>();
    /**
     * Set to 0 by searchWord and incremented before each paging request, so the first extra
     * request asks for page 1; the first-page fetch does not send it.
     */
    int pageNo = 0;
    /**
     * A page is requested once the last visible position plus this value reaches the item count,
     * e.g. 20 items with position 19 visible gives 20 <= 20.
     */
    private int visibleThreshold = 1;
    ArrayList<String> suggestionList = new ArrayList<>();
    ArrayList<String> trendingList = new ArrayList<>();
    /**
     * True while the list shows trending words; a tap then makes a successful fetch return the
     * word to the caller instead of listing results here.
     */
    boolean isTrending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        myPreference = new Sharedpreference(SearchActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both services are created before any request; getTrendingWords at the end of onCreate
        // already uses apiService.
        apiElasticService = RetrofitAPIClient.getElasticClient(getApplicationContext()).create(ApiInterface.class);
        apiService = RetrofitAPIClient.getClient(getApplicationContext()).create(ApiInterface.class);
        searchAdapter = new SearchAdapter(this, R.layout.search_list, null, from, to, textToSearch);
        progressbar = findViewById(R.id.progressbar);
        progressbar.setColor(R.color.colorAccent);
        listView = findViewById(R.id.list);
        suggestionAdapter = new SuggestionAdapter(getApplicationContext(), textToSearch, suggestionList);
        listView.setAdapter(suggestionAdapter);
        trendingtxt = findViewById(R.id.trending_txt);
        progress = findViewById(R.id.progressBar1);
        // Tints the small spinner shown only while a further page loads; the full-screen
        // SpinKitView covers first-page searches.
        progress.getIndeterminateDrawable().setColorFilter(0xffff3366, PorterDuff.Mode.SRC_IN);
        recyclerView = findViewById(R.id.searchList);
        searchListAdapter = new SearchListAdapter(getApplicationContext(), textToSearch, updatedArticleTablesList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(searchListAdapter);
        // Sent as custom dimension 1 with every analytics event from sendSearchEventToGA.
        DEVICE_ID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // Example: with 10 items and position 9 as the last visible one, 10 <= 9 + 1
                // holds, so page pageNo + 1 is fetched unless a request is already pending.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem
                        + visibleThreshold)) {
                    // Incremented before the call so getMoreSearchArticles reads the next page
                    // number from the field.
                    pageNo++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.VISIBLE);
                        }
                    });
                    getMoreSearchArticles();
                    // Set right after enqueueing; Retrofit delivers callbacks later on the main
                    // thread, so the flag is already true before a callback clears it.
                    isLoading = true;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String searchWord = suggestionAdapter.getItem(position);
                // A trending word keeps isTrending true, so a successful fetch finishes the screen
                // with result code 13; the category preference records which kind of word was
                // chosen.
                if (isTrending) {
                    myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "TrendingArticle");
                    myPreference.setPrefString(CommonUtills.TREND_WORD, searchWord);
                    searchWord(searchWord);
                } else {
                    myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "SearchArticle");
                    myPreference.setPrefString(CommonUtills.TREND_WORD, searchWord);
                    // Passing false fills the field without submitting, so onQueryTextSubmit does
                    // not start a second search for the same word.
                    searchView.setQuery(searchWord, false);
                    searchWord(searchWord);
                    isSearchResult = true;
                    firstValue = true;
                }
            }
        });
        // Fetched at startup so the list shows trending words before anything is typed.
        getTrendingWords();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // Retrieve the SearchView and plug it into SearchManager
        final MenuItem searchItem = menu.findItem(R.id.search);
        // The only place searchView is assigned; searchWord and list taps depend on this having
        // run.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Opening the action view and requesting focus shows an editable field right away
            // instead of a collapsed icon.
            searchView.setIconified(false);
            searchItem.expandActionView();
            searchView.requestFocus();
            AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
            searchTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            try {
                // Swap the search field's cursor drawable through reflection
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    isTrending = false;
                    searchWord(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    getSuggestWords(newText);
                    return false;
                }
            });
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search field leaves the screen through this class's
                    // onBackPressed, which also resets the flags and the category.
                    onBackPressed();
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Tapping the search item again re-expands the field and returns focus to it.
        if (id == R.id.search) {
            item.expandActionView();
            searchView.requestFocus();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a fresh first-page search; when offline it only shows a toast and leaves the query,
     * page and list untouched.
     */
    private void searchWord(String textToSearch) {
        if (NewsAppUtil.getInstance(SearchActivity.this).isNetworkConnected()) {
            this.textToSearch = textToSearch;
            pageNo = 0;
            searchView.clearFocus();
            // The paging spinner is hidden because a new search replaces any page that was
            // loading; the full-screen spinner is shown instead.
            progress.setVisibility(View.GONE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.bringToFront();
                    drawable = new RotatingPlane();
                    drawable.setColor(R.color.colorAccent);
                    progressbar.setIndeterminateDrawable(drawable);
                    progressbar.setColor(getResources().getColor(R.color.colorAccent));
                }
            });
            // Cleared before the request because getTrendingArticles appends to this list, so old
            // results would otherwise stay above the new ones.
            updatedArticleTablesList.clear();
            getTrendingArticles(textToSearch);
            sendSearchEventToGA(textToSearch, "Search");
        } else {
            Toast.makeText(SearchActivity.this, "Go Online to use 'Search' feature", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs the same search word twice: as a tracker event labelled with it, and as a Firebase
     * event with it under "SearchWord".
     */
    private void sendSearchEventToGA(String label, String eventName) {
        NewsApp.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android")
                .setAction(eventName)
                .setLabel(label)
                .setCustomDimension(1, DEVICE_ID)
                .build());
        Bundle bundle = new Bundle();
        bundle.putString("SearchWord", label);
        NewsAppUtil.getInstance(this).sendFirebaseEvent(eventName, bundle);
    }

    /**
     * Builds {"article":{"text":word,"completion":{"field":"main_keywords_suggest","size":10}}},
     * asking for up to 10 suggestions, and reads them from article[0].options[i].text in the
     * reply.
     */
    private void getSuggestWords(final String trendWord) {
        JsonObject completion = new JsonObject();
        completion.addProperty("field", "main_keywords_suggest");
        completion.addProperty("size", 10);
        JsonObject article = new JsonObject();
        article.addProperty("text", trendWord);
        article.add("completion", completion);
        JsonObject obj = new JsonObject();
        obj.add("article", article);
        String reqJs = obj.toString();
        Call<JsonObject> suggestions = apiElasticService.getSuggestWords(obj);
        Log.e("suggestion.request() : ", "" + suggestions.request());
        Log.e("request() json: ", reqJs);
        suggestions.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Cleared before parsing; a missing body or unexpected shape throws into the
                    // catch, which prints it and leaves the views as they were.
                    suggestionList.clear();
                    JsonArray jsonArray = response.body().getAsJsonArray("article");
                    if (jsonArray.size() > 0) {
                        JsonObject articleSuggestion = (JsonObject) jsonArray.get(0);
                        JsonArray jsonArraySuggest = articleSuggestion.getAsJsonArray("options");
                        strArrData = new String[jsonArraySuggest.size()];
                        for (int i = 0; i < jsonArraySuggest.size(); i++) {
                            JsonObject obj = (JsonObject) jsonArraySuggest.get(i);
                            strArrData[i] = obj.get("text").getAsString();
                            suggestionList.add(obj.get("text").getAsString());

                        }
                    }
                    // Puts the list in suggestion mode, hiding the trending label and the results,
                    // with a thin transparent divider.
                    isTrending = false;
                    trendingtxt.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setDividerHeight(1);
                    listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                    suggestionAdapter = new SuggestionAdapter(SearchActivity.this.getApplicationContext(), trendWord, suggestionList);
                    listView.setAdapter(suggestionAdapter);
                    suggestionAdapter.notifyDataSetChanged();
                    // With no suggestions, the cached trending words are shown again, or fetched
                    // anew if none are cached.
                    if (suggestionList.size() < 1) {
                        if (trendingList.size() > 0) {
                            isTrending = true;
                            trendingtxt.setVisibility(View.VISIBLE);
                            suggestionAdapter = new SuggestionAdapter(trendingList);
                            listView.setAdapter(suggestionAdapter);
                            listView.setDividerHeight(0);
                            listView.setDivider(null);
                            suggestionAdapter.notifyDataSetChanged();
                        } else
                            getTrendingWords();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("getTrendingArticles ", ": onFailure : " + t);
                Log.e("getTrendingArticles ", ": onFailure : " + call.toString());
            }
        });
    }

    /**
     * Fetches the first page for a word; the word is also bound to the new results adapter so it
     * can be used when rows are shown.
     */
    private void getTrendingArticles(final String trendWord) {
        Call<NewsArticle> newsArticleCall = apiService.getTrendingArticles(trendWord);
        Log.e("getTrendingArticles ", ": trendWord : " + trendWord);
        Log.e("getTrendingArticles ", ": newsArticleCall.request() : " + newsArticleCall.request());
        newsArticleCall.enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {
                try {
                    // An error status has no body: it ends like a reply with no articles.
                    if (response.body() != null && response.body().getAlist() != null) {
                        RepoArticles repoArticles = Repo.getInstance(SearchActivity.this).repoArticles;
                        // Each article goes through Gson to JSON text, then to JSONObject, then
                        // UpdatedArticleTable.fromJSON; the category id is copied separately and
                        // the insert type is set to "0".
                        for (ArticleDetails ad : response.body().getAlist()) {
                            String json = new Gson().toJson(ad, new TypeToken<ArticleDetails>() {
                            }.getType());
                            JSONObject obj = new JSONObject(json);
                            UpdatedArticleTable ua = new UpdatedArticleTable().fromJSON(obj);
                            ua.setCategoryId(ad.getCategoryId());
                            ua.setInsert_type("0");
                            updatedArticleTablesList.add(ua);
                            // Caps the local store: once the count exceeds 1000, the article from
                            // getFirstArticleInserted is deleted before each update, e.g. a count
                            // of 1001 removes one per incoming article.
                            if (repoArticles.getCount() > 1000) {
                                UpdatedArticleTable ts = getFirstArticleInserted();
                                Repo.getInstance(getApplicationContext()).repoArticles.delete(ts);
                            }
                            Repo.getInstance(getApplicationContext()).repoArticles.update(ua);

                        }
                        // The whole list is saved as JSON under UPDATED_ARTICLES for the screen
                        // that receives the result.
                        if (updatedArticleTablesList != null && updatedArticleTablesList.size() > 0) {
                            String saveSearchArticles = new Gson().toJson(updatedArticleTablesList);
                            myPreference.setPrefString(CommonUtills.UPDATED_ARTICLES, saveSearchArticles);
                            Log.e(" trending ", " word : " + trendWord + " , article count " + updatedArticleTablesList.size());
                            // A trending tap returns result code 13 with the word in "trendword"
                            // and closes; otherwise the list hides and the results show with a new
                            // adapter.
                            if (isTrending) {
                                Intent intent = new Intent();
                                intent.putExtra("trendword", trendWord);
                                setResult(13, intent);
                                finish();
                            } else {
                                listView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                                searchListAdapter = new SearchListAdapter(SearchActivity.this.getApplicationContext(), trendWord, updatedArticleTablesList);
                                recyclerView.setAdapter(searchListAdapter);
                                searchListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Articles to display", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Articles to display", Toast.LENGTH_SHORT).show();
                    }
                    // The full-screen spinner is hidden after every parsed reply, with or without
                    // articles, and also in the JSON error branch below.
                    if (progressbar.getVisibility() == View.VISIBLE) {
                        Log.e("progressbar ", " visible");
                        progressbar.setVisibility(View.GONE);
                    }
                    progressbar.unscheduleDrawable(drawable);
                } catch (JSONException e) {
                    if (progressbar.getVisibility() == View.VISIBLE) {
                        Log.e("progressbar ", " visible");
                        progressbar.setVisibility(View.GONE);
                    }
                    progressbar.unscheduleDrawable(drawable);
                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                // A network failure only hides the spinner; no message is shown.
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the page for textToSearch and pageNo using the same conversion and store cap as the
     * first page, then only notifies the existing adapter.
     */
    private void getMoreSearchArticles() {
        Call<NewsArticle> newsArticleCall = apiService.getTrendingArticlesByPage(textToSearch, pageNo);
        newsArticleCall.enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {
                try {
                    if (response.body() != null && response.body().getAlist() != null) {
                        RepoArticles repoArticles = Repo.getInstance(SearchActivity.this).repoArticles;
                        for (ArticleDetails ad : response.body().getAlist()) {
                            String json = new Gson().toJson(ad, new TypeToken<ArticleDetails>() {
                            }.getType());
                            JSONObject obj = new JSONObject(json);
                            UpdatedArticleTable ua = new UpdatedArticleTable().fromJSON(obj);
                            ua.setCategoryId(ad.getCategoryId());
                            ua.setInsert_type("0");
                            updatedArticleTablesList.add(ua);
                            if (repoArticles.getCount() > 1000) {
                                UpdatedArticleTable ts = getFirstArticleInserted();
                                Repo.getInstance(getApplicationContext()).repoArticles.delete(ts);
                            }
                            Repo.getInstance(getApplicationContext()).repoArticles.update(ua);

                        }
                        if (updatedArticleTablesList != null && updatedArticleTablesList.size() > 0) {
                            // Preferences are overwritten with the whole accumulated list, not
                            // just this page.
                            searchListAdapter.notifyDataSetChanged();
                            String saveSearchArticles = new Gson().toJson(updatedArticleTablesList);
                            myPreference.setPrefString(CommonUtills.UPDATED_ARTICLES, saveSearchArticles);
                        }
                    }
                    // The loading flag is cleared on every handled outcome (a page, a reply with
                    // no list or no body, JSON error and failure), so the scroll listener can
                    // request again.
                    isLoading = false;
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    isLoading = false;
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                isLoading = false;
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The repo returns articles newest first by date-time for the language, so the last element is
     * the oldest; an empty store gives null.
     */
    private UpdatedArticleTable getFirstArticleInserted() {
        List<UpdatedArticleTable> updatedArticleTableList = Repo.getInstance(getApplicationContext()).repoArticles.
                getAllArticlesByDescenDateTime(language);
        UpdatedArticleTable tmp = null;
        if (updatedArticleTableList.size() != 0)
            tmp = updatedArticleTableList.get(updatedArticleTableList.size() - 1);
        return tmp;
    }


    /**
     * Expects {"trend_words":[...]}; a non-empty array refills trendingList and switches the list
     * to trending mode without dividers.
     */
    private void getTrendingWords() {
        Call<JsonObject> newsArticleCall = apiService.getTrendingWords();
        newsArticleCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    Log.e("response.body() : ", " array : " + response.body().get("trend_words"));
                    trendingList.clear();
                    JsonArray jsonArray = response.body().getAsJsonArray("trend_words");
                    // An empty array leaves trendingList cleared and the current views unchanged;
                    // a failure does nothing at all.
                    if (jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            trendingList.add(jsonArray.get(i).getAsString());
                        }
                        isTrending = true;
                        trendingtxt.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setDividerHeight(0);
                        listView.setDivider(null);
                        suggestionAdapter = new SuggestionAdapter(trendingList);
                        listView.setAdapter(suggestionAdapter);
                        suggestionAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }


    /**
     * Clears the static flags, and resets the category only when it is "SearchArticle", so a
     * "TrendingArticle" value set by a trending tap is kept.
     */
    @Override
    public void onBackPressed() {
        isSearchResult = false;
        firstValue = false;
        Log.e(SearchActivity.class.getSimpleName(), " : onBackPressed");
        String isFromSearch = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        if (isFromSearch != null) {
            if (isFromSearch.equals("SearchArticle")) {
                myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        isSearchResult = false;
        firstValue = false;
        super.onResume();
    }
}
