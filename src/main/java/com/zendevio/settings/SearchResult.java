/*
 * Shows search results as a swipeable pager of articles, built from a JSON list stored in shared
 * preferences and opened at the position passed in the intent. onCreate sets up the toolbar,
 * window flags, the theme flag, the device id and the Retrofit service, and then calls
 * setHomeAdapter to build the pager. Two page listeners react to each page change: the activity
 * tells the shown fragment it was swiped in, and OnArticlePageChange reports an article view to
 * analytics. getOldArticlesBasedOnTrendWord fetches more articles, writes them to the local
 * repository with a row cap, and appends them to the adapter. The pager, adapter and positions are
 * static, so they are shared by all instances and reachable from other classes.
 */
package com.zendevio.settings;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.dbhelpers.RepoArticles;
import com.zendevio.home.HomeContentFragment;
import com.zendevio.home.OldArticleInterface;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.IPageSwipe;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.adapters.NewsAdapter;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;
import com.zendevio.util.ui.transformer.DepthPageTransformer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchResult extends AppCompatActivity implements ViewPager.OnPageChangeListener, OldArticleInterface {
    /**
     * Replaced on each setHomeAdapter call that finds a non-empty stored list; sendArticleId and
     * the trend-word callback read it directly.
     */
    public static NewsAdapter adapterViewPager;

    TextView txtTitle;
    ImageView backArrow;
    /**
     * Passed to getAllArticlesByDescenDateTime when choosing which stored article to evict.
     */
    String language = "Tamil";

    /**
     * True selects the light theme; it is the negation of the secure "toggle" preference.
     */
    public static Boolean themeRes;
    /**
     * currentPosition starts at the intent position and is then updated by this activity's
     * listener; currentPos is updated only by OnArticlePageChange.
     */
    public static int currentPosition,currentPos;
    ApiInterface apiService;
    /**
     * Not assigned in this class, so NewsAdapter receives null for it.
     */
    List<String> selectedList;

    private Sharedpreference myPreference;

    public CoordinatorLayout mainFrameLayout;
    private String DEVICE_ID;
    public static String present_category_id;

    public static ViewPager vpPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        myPreference = new Sharedpreference(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtTitle = findViewById(R.id.txt_title);
        backArrow = findViewById(R.id.back_arrow);


        // The title becomes the toolbar text and later analytics dimension 4; the position
        // defaults to 0 when the extra is absent.
        String articles = getIntent().getStringExtra("title");
        int position = getIntent().getIntExtra("position", 0);

        txtTitle.setText(articles);

        // Must be set before setHomeAdapter, which moves the pager to this index.
        currentPosition = position;

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);

        // An empty state set matches every view state, so the animator keeps the elevation at 0.1
        // whatever the state; older versions set the action bar elevation instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout, "elevation", 0.1f));

            appBarLayout.setStateListAnimator(stateListAnimator);
        } else {
            getSupportActionBar().setElevation(0.1f);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        SharedPreferences preferences = NewsAppUtil.getInstance(this).getSecurePrefs();


        // With no stored value the default false gives themeRes true, that is, the light theme.
        boolean val = preferences.getBoolean("toggle", false);
        themeRes = !val;

        mainFrameLayout = findViewById(R.id.main_frame_layout);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Sent as custom dimension 1 with every screen view in sendArticleId.
        DEVICE_ID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        apiService =
                RetrofitAPIClient.getClient(getApplicationContext()).create(ApiInterface.class);

        // Needs mainFrameLayout, myPreference and themeRes to be set first, which is why it comes
        // last.
        setHomeAdapter();
    }

    /**
     * Applies the theme colours, wires both page listeners and loads the stored article list into
     * a new adapter. When the stored string is null or empty, the pager gets no adapter, but the
     * touch listener is still attached.
     */
    public void setHomeAdapter() {

        //initialize the view page adapter with the list of new articles
        if (themeRes) {
            mainFrameLayout.setBackgroundColor(getResources().getColor(R.color.white));
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
            mainFrameLayout.setBackgroundColor(getResources().getColor(R.color.black));
        }

        vpPager = findViewById(R.id.FlashViewpager);
        // This listener and OnArticlePageChange both receive every page event; the activity's
        // listener is registered first.
        vpPager.addOnPageChangeListener(SearchResult.this);

        vpPager.setPageTransformer(true, new DepthPageTransformer());

        String articleValue;

        articleValue = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);

        if (articleValue != null && !articleValue.isEmpty()) {

            Type type = new TypeToken<ArrayList<UpdatedArticleTable>>() {
            }.getType();
            // Gson rebuilds the list of UpdatedArticleTable from the JSON saved under
            // UPDATED_ARTICLES.
            List<UpdatedArticleTable> updatedArticles = new Gson().fromJson(articleValue, type);

            adapterViewPager = new NewsAdapter(this, getSupportFragmentManager(), themeRes, true, null,selectedList);
            vpPager.setAdapter(adapterViewPager);

            vpPager.addOnPageChangeListener(new OnArticlePageChange());

            // The data is loaded after setAdapter and before setCurrentItem. ViewPager clamps an
            // index past the end to the last page, so with 3 articles a position of 5 opens page
            // 2.
            adapterViewPager.changeDataSet(updatedArticles);

            vpPager.setCurrentItem(currentPosition);
            vpPager.getAdapter().notifyDataSetChanged();
        }

        // Stops the parent from intercepting touches so horizontal swipes stay with the pager;
        // returning false lets the pager still handle the event.
        vpPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // The item the adapter returns for this position must implement IPageSwipe, because it is
        // cast before onPageSwipe is called.
        IPageSwipe fragmentToShow = (IPageSwipe) adapterViewPager.instantiateItem(vpPager, position);

        if (fragmentToShow != null) {
            fragmentToShow.onPageSwipe();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Second listener on the pager: it reports each selected article to analytics and keeps asking
     * the parent not to intercept touches while scrolling.
     */
    class OnArticlePageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            vpPager.getParent().requestDisallowInterceptTouchEvent(true);
            NewsAppUtil.logMessage("scroll test", "on oage scrolled");
        }

        @Override
        public void onPageSelected(int i) {
            sendArticleId(i);
            currentPos = i;
            // Compares the page index, not a scroll state, so only page 1 triggers this.
            if (i == 1) {
                NewsAppUtil.logMessage("scroll test", "it is dragging");
                vpPager.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            NewsAppUtil.logMessage("scroll test", "scroll state changed");

            vpPager.requestDisallowInterceptTouchEvent(true);
            // State 1 is ViewPager's dragging state.
            if (i == 1) {
                NewsAppUtil.logMessage("scroll test", "it is dragging");
                vpPager.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * Shows the static progress bar owned by HomeContentFragment, then fetches a page of trending
     * articles asynchronously; the callback runs on the main thread under Retrofit's Android
     * defaults.
     */
    @Override
    public void getOldArticlesBasedOnTrendWord(Integer page, String trendWord) {

        HomeContentFragment.progressBarRefreshOldArticle.setVisibility(View.VISIBLE);
        apiService.getTrendingArticlesByPage(trendWord, page).enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {

                try {
                    // A null body or a null or empty list adds nothing, but the progress bar is
                    // still hidden below.
                    if (null != response.body() && null != response.body().getAlist() && !response.body().getAlist().isEmpty()) {
                        List<ArticleDetails> oldArticles = response.body().getAlist();

                        RepoArticles repoArticles = Repo.getInstance(SearchResult.this).repoArticles;

                        for (ArticleDetails articleDetails : oldArticles) {
                            // Each article goes through Gson to JSON and then to a JSONObject,
                            // because UpdatedArticleTable is built by fromJSON; the category id is
                            // copied separately afterwards.
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArticleDetails>() {
                            }.getType();

                            String json = gson.toJson(articleDetails, type);
                            JSONObject jsonObject = new JSONObject(json);
                            UpdatedArticleTable updatedArticle = new UpdatedArticleTable().fromJSON(jsonObject);
                            updatedArticle.setCategoryId(articleDetails.getCategoryId());

                            // Above 1000 rows, one article is deleted before each insert. For
                            // example, at 1001 rows the oldest article in the language is removed
                            // and the new one is written, so the count never climbs by more than
                            // one past the cap. With no stored article in the language, null is
                            // passed to delete.
                            if (repoArticles.getCount() > 1000) {
                                UpdatedArticleTable childToDelete = SearchResult
                                        .this.getFirstArticleInserted(SearchResult.this.getApplicationContext());

                                Repo.getInstance(SearchResult.this.getApplicationContext())
                                        .repoArticles.delete(childToDelete);

                            }
                            Repo.getInstance(SearchResult.this.getApplicationContext())
                                    .repoArticles.update(updatedArticle);
                            // Appends to the adapter's list only; the pager is refreshed once
                            // after the loop.
                            adapterViewPager.addAricle(updatedArticle);
                        }
                        // Only new rows refresh the pager: a refresh rebuilds the last pages,
                        // which ask for the next page again.
                        adapterViewPager.notifyDataSetChanged();
                    }

                    HomeContentFragment.progressBarRefreshOldArticle.setVisibility(View.GONE);

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                // On a network failure the bar is hidden and nothing is added.
                HomeContentFragment.progressBarRefreshOldArticle.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void getOldArticlesBasedOnAllNews(Integer pageNo) {

    }

    @Override
    public void getOldArticlesBasedOnCategory(String category_id, Integer pageNo) {


    }

    /**
     * The list is sorted newest first, so its last element is the oldest article in the language;
     * returns null when the list is empty.
     */
    private UpdatedArticleTable getFirstArticleInserted(Context context) {

        Repo repoInstance = Repo.getInstance(context);
        List<UpdatedArticleTable> updatedArticles = repoInstance.repoArticles
                .getAllArticlesByDescenDateTime(language);

        UpdatedArticleTable firstArticleInserted = null;

        if (updatedArticles.size() != 0) {
            firstArticleInserted = updatedArticles
                    .get(updatedArticles.size() - 1);
        }
        return firstArticleInserted;
    }

    /**
     * Reports one article view to Google Analytics and to Firebase. Any exception, such as a
     * position outside the adapter list, is swallowed so that paging continues.
     */
    private void sendArticleId(int articlePos) {
        try {
            NewsAppUtil.logMessage("analytics", "send analytics");

            Tracker mTracker = NewsApp.tracker();

            String title = "0";
            String categoryId = "0";
            String screenName = "0";

            // A null field keeps its "0" default. For example, category 7 and article 123 give the
            // screen name "7-123".
            categoryId = adapterViewPager.updatedArticleTableList.get(articlePos).getCategoryId() == null ?
                    categoryId : "" + adapterViewPager.updatedArticleTableList.get(articlePos).getCategoryId();
            screenName = adapterViewPager.updatedArticleTableList.get(articlePos).getArticleId() == null ?
                    screenName : "" + adapterViewPager.updatedArticleTableList.get(articlePos).getArticleId();
            title = adapterViewPager.updatedArticleTableList.get(articlePos).getArticleTitle() == null ?
                    title : "" + adapterViewPager.updatedArticleTableList.get(articlePos).getArticleTitle();
            mTracker.setScreenName(categoryId + "-" + screenName);
            mTracker.setTitle("Title - " + title);
            // Custom dimensions: 1 is the device id, 3 is the fixed "Search" source, and 4 is the
            // toolbar title from the intent.
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, DEVICE_ID)
                    .setCustomDimension(3, "Search")
                    .setCustomDimension(4, txtTitle.getText().toString())
                    .build());

            // The Firebase event carries the same values as the screen view, under named keys.
            Bundle bundle = new Bundle();
            bundle.putString("ArticleId", screenName);
            bundle.putString("ArticleTitle", title);
            bundle.putString("CategoryId", categoryId);
            bundle.putString("Category", "Search");

            NewsAppUtil.getInstance(this).sendFirebaseEvent(
                    "ArticleView", bundle);
        } catch (Exception ex) {

        }
    }

    /**
     * Clears the stored news category only when it is "SearchArticle", so other screens no longer
     * see search as active; any other value is left as it is.
     */
    @Override
    public void onBackPressed() {
        Log.e(SearchResult.class.getSimpleName(), " : onBackPressed");
        final String currentActive = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);

        if (currentActive != null) {
            if (currentActive.equals("SearchArticle")) {
                myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
