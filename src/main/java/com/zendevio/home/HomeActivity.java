package com.zendevio.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zendevio.R;
import com.zendevio.category.CategoryFragment;
import com.zendevio.custom_viewpager.VerticalViewPager;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.Bookmark;
import com.zendevio.model.Category;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.model.UpdatedLikeTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.rate.AppRater;
import com.zendevio.service.UpdateArticlesService;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SearchActivity;
import com.zendevio.settings.SettingsActivity;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.adapters.NewsAdapter;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: the vertical pager over the stored articles of the chosen feed (NEWS_CATEGORY,
 * "All News" by default), opened on the article that a push, a share or the splash screen names.
 * The pager, its adapter and the feed's name are static because the category menu replaces them.
 * Older articles are requested from the server as the reader nears the end of the feed.
 */
public class HomeActivity extends AppCompatActivity implements OldArticleInterface {

    // Settings returns result 3 and search result 13, each with the extra "trendword".
    private static final int REQUEST_SETTINGS = 3;
    private static final int REQUEST_SEARCH = 13;
    private static final int REQUEST_STORAGE = 5;
    private static final List<String> LIST_FEEDS = Arrays.asList("Bookmarks", "LikedArticles", "TrendingArticle", "SearchArticle");

    public static VerticalViewPager vpPager;
    public static NewsAdapter adapterViewPager;
    public static int currentPos;
    public static int currentPosition;
    /** True for the light theme; the secure pref "toggle" is true for night mode. */
    public static Boolean themeRes;
    public static String present_category_id;
    public static String strCategoryName;
    /** Opens the category menu; the menu hides it while it is shown. */
    public static View imgMenu;
    /** Ad templates take taps only while the pager is at rest. */
    public boolean isAddAllowToClick = true;

    private Sharedpreference myPreference;
    private ApiInterface apiService;
    private TextView categoryName;
    private TextView storiesCount;
    private TextView txtBookmark;
    private TextView txtLike;
    private ImageView refreshIcon;
    private Boolean shownTheme;
    private String categoryBeforeChild;

    private final BroadcastReceiver updateArticleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            storiesCountInVisible(String.valueOf(intent.getIntExtra("count", 0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myPreference = new Sharedpreference(this);
        themeRes = !NewsAppUtil.getInstance(this).getSecurePrefs().getBoolean("toggle", false);
        setTheme(themeRes ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        apiService = RetrofitAPIClient.getClient(getApplicationContext()).create(ApiInterface.class);

        vpPager = findViewById(R.id.vertical_view_pager);
        categoryName = findViewById(R.id.categoryName);
        refreshIcon = findViewById(R.id.refresh_icon);
        storiesCount = findViewById(R.id.stories_count);
        txtBookmark = findViewById(R.id.txt_bookmark);
        txtLike = findViewById(R.id.txt_like);
        imgMenu = findViewById(R.id.img_menu);

        vpPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPos = position;
                currentPosition = position;
                updateArticleControls();
                sendScreenDetails(position, HomeActivity.this, "1");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isAddAllowToClick = state == ViewPager.SCROLL_STATE_IDLE;
            }
        });
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.img_menu) {
                    openCategoryMenu();
                } else if (id == R.id.txt_search) {
                    openForResult(new Intent(HomeActivity.this, SearchActivity.class), REQUEST_SEARCH);
                } else if (id == R.id.txt_more) {
                    showMoreMenu(view);
                } else if (id == R.id.refresh_layout) {
                    refreshIcon.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.refreshing));
                    refresh();
                } else if (id == R.id.txt_bookmark) {
                    toggleBookmark();
                } else if (id == R.id.txt_like) {
                    toggleLike();
                } else if (id == R.id.txt_share) {
                    shareCurrentArticle(true);
                }
            }
        };
        for (int id : new int[]{R.id.img_menu, R.id.txt_search, R.id.txt_more, R.id.refresh_layout, R.id.txt_bookmark, R.id.txt_like, R.id.txt_share}) {
            findViewById(id).setOnClickListener(clicks);
        }

        // The service polls for new articles and broadcasts their number as "UPDATEARTICLE".
        registerReceiver(updateArticleReceiver, new IntentFilter("UPDATEARTICLE"));
        startService(new Intent(this, UpdateArticlesService.class));
        myPreference.putBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM, true);

        openStoredFeed();
        openRequestedArticle(getIntent());
        AppRater.app_launched(this);

        // First visits: the swipe demo and the tutorial card, each of which marks itself done.
        if (savedInstanceState == null && !myPreference.getBoolean(CommonUtills.TUTORIAL_COMPLETED, false)) {
            TutorialFragment.newInstance(currentPos).show(getSupportFragmentManager(), "Tutorial Fragment");
        }
        if (savedInstanceState == null && !myPreference.getBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW, false)) {
            startActivity(new Intent(this, DemoActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings screen's night switch changes themeRes; pages take it when they are built.
        if (shownTheme != null && !shownTheme.equals(themeRes)) {
            refresh();
        }
        // The count that the poller or a download stored while home was in the background.
        storiesCountInVisible(myPreference.getPrefString(CommonUtills.UPDATED_COUNT, "0"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateArticleReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == REQUEST_SETTINGS || resultCode == REQUEST_SEARCH) && data != null) {
            // The trending articles were stored under UPDATED_ARTICLES.
            showFeed("TrendingArticle", null, null, data.getStringExtra("trendword"));
        } else if (categoryBeforeChild != null) {
            // Search writes its own NEWS_CATEGORY, which the pages read when they ask for more.
            myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, categoryBeforeChild);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            shareCurrentArticle(false);
        }
    }

    private void openForResult(Intent intent, int requestCode) {
        categoryBeforeChild = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the category menu through the current page's categories_image; ad pages do not wire
     * it, so then the menu is opened directly.
     */
    private void openCategoryMenu() {
        HomeContentFragment page = currentPage();
        View categoriesImage = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.categories_image);
        if (categoriesImage == null || !categoriesImage.performClick()) {
            CategoryFragment.newInstance(currentPos).show(getSupportFragmentManager(), "Categories Fragment");
        }
    }

    private void showMoreMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(0, 1, 0, R.string.home_settings);
        menu.getMenu().add(0, 2, 1, R.string.home_bookmarks);
        menu.getMenu().add(0, 3, 2, R.string.home_liked_articles);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    openForResult(new Intent(HomeActivity.this, SettingsActivity.class)
                            .putExtra("currentPage", currentPos).putExtra("categoryid", present_category_id), REQUEST_SETTINGS);
                } else if (item.getItemId() == 2) {
                    showFeed("Bookmarks", null, null, getString(R.string.home_bookmarks));
                } else {
                    showFeed("LikedArticles", null, null, getString(R.string.home_liked_articles));
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * The feed of the last visit: a category named by NEWS_CATEGORY, the multi-category selection,
     * a stored list, or All News.
     */
    private void openStoredFeed() {
        String newsCategory = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        strCategoryName = newsCategory;
        present_category_id = null;
        for (Category category : Repo.getInstance(this).repoCategories.getAll()) {
            if (newsCategory.equals(category.getCategoryName())) {
                present_category_id = category.getCategoryId();
            }
        }
        if (newsCategory.equals("") && myPreference.getBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED, false)) {
            strCategoryName = "My Genre";
        } else if (newsCategory.equals("Bookmarks")) {
            strCategoryName = getString(R.string.home_bookmarks);
        } else if (newsCategory.equals("LikedArticles")) {
            strCategoryName = getString(R.string.home_liked_articles);
        } else if (LIST_FEEDS.contains(newsCategory)) {
            strCategoryName = myPreference.getPrefString(CommonUtills.TREND_WORD);
        }
        refresh();
    }

    /**
     * Rebuilds the feed that is shown (set here or by the category menu) from the stored articles.
     */
    private void refresh() {
        String newsCategory = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        if ("My Genre".equals(strCategoryName)) {
            showFeed("", null, Arrays.asList(TextUtils.split(myPreference.getPrefString(CommonUtills.MULTI_CATEGORY), ",")), strCategoryName);
        } else if (present_category_id != null && !present_category_id.equals("1000")) {
            showFeed("", present_category_id, null, strCategoryName);
        } else if (LIST_FEEDS.contains(newsCategory)) {
            showFeed(newsCategory, null, null, strCategoryName);
        } else {
            showFeed("All News", "1000", null, "All News");
        }
    }

    /**
     * Shows All News (category id "1000"), one category, several categories (selected) or a stored
     * list (LIST_FEEDS). A feed without articles keeps the one shown, or falls back to All News
     * when none is shown or the shown list is the one that became empty.
     */
    private void showFeed(String newsCategory, String categoryId, List<String> selected, String title) {
        String previousCategory = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, newsCategory);
        boolean allNews = "1000".equals(categoryId);
        NewsAdapter adapter = new NewsAdapter(this, getSupportFragmentManager(), themeRes, allNews, categoryId, selected);
        if (!allNews && (adapter.updatedArticleTableList == null || adapter.updatedArticleTableList.isEmpty())) {
            myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, previousCategory);
            if (vpPager.getAdapter() == null) {
                showFeed("All News", "1000", null, "All News");
            } else {
                Toast.makeText(this, R.string.home_no_articles, Toast.LENGTH_SHORT).show();
                // The stored list on screen has become empty: its old pages go too.
                if (LIST_FEEDS.contains(newsCategory) && newsCategory.equals(previousCategory)) {
                    showFeed("All News", "1000", null, "All News");
                }
            }
            return;
        }
        adapterViewPager = adapter;
        present_category_id = categoryId;
        strCategoryName = title;
        shownTheme = themeRes;
        currentPos = 0;
        currentPosition = 0;
        vpPager.setAdapter(adapterViewPager);
        adapterViewPager.notifyDataSetChanged();
        categoryName.setText(title);
        storiesCountInVisible("0");
        myPreference.setPrefString(CommonUtills.UPDATED_COUNT, "0");
        updateArticleControls();
        sendScreenDetails(0, this, "1");
    }

    /**
     * Moves to the article that the intent's extras name (articleId, or shareArticleId with
     * shareClick), else the one that the splash or download screen stored, and shares it after a
     * share tap. The stored values are used once.
     */
    private void openRequestedArticle(Intent intent) {
        boolean shareClick = intent.getBooleanExtra("shareClick", myPreference.getBoolean(CommonUtills.SHARE_CLICK, false));
        String articleId = intent.getStringExtra(shareClick ? "shareArticleId" : "articleId");
        if (articleId == null) {
            articleId = myPreference.getPrefString(shareClick ? CommonUtills.SHARE_ARTICLE_ID : CommonUtills.ARTICLE_ID, null);
        }
        myPreference.setPrefString(CommonUtills.ARTICLE_ID, null);
        myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_ID, null);
        myPreference.putBoolean(CommonUtills.SHARE_CLICK, false);
        if (articleId == null || articleId.isEmpty()) {
            return;
        }
        int position = findArticlePosition(articleId);
        if (position < 0 && !"1000".equals(present_category_id)) {
            showFeed("All News", "1000", null, "All News");
            position = findArticlePosition(articleId);
        }
        if (position < 0) {
            Toast.makeText(this, R.string.home_article_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        vpPager.setCurrentItem(position, false);
        if (shareClick) {
            vpPager.post(new Runnable() {
                @Override
                public void run() {
                    shareCurrentArticle(true);
                }
            });
        }
    }

    private int findArticlePosition(String articleId) {
        List<UpdatedArticleTable> list = adapterViewPager.updatedArticleTableList;
        for (int i = 0; i < list.size(); i++) {
            if (articleId.equals(String.valueOf(list.get(i).getArticleId()))) {
                return i;
            }
        }
        return -1;
    }

    private HomeContentFragment currentPage() {
        return adapterViewPager == null ? null : adapterViewPager.getFragment(vpPager.getCurrentItem());
    }

    /** The article of the current page, or the list entry while the page is not built. */
    private UpdatedArticleTable currentArticle() {
        HomeContentFragment page = currentPage();
        if (page != null && page.updatedArticleTable != null) {
            return page.updatedArticleTable;
        }
        List<UpdatedArticleTable> list = adapterViewPager == null ? null : adapterViewPager.updatedArticleTableList;
        return list == null || list.isEmpty() ? null : list.get(Math.min(vpPager.getCurrentItem(), list.size() - 1));
    }

    private boolean isBookmarked(UpdatedArticleTable article) {
        List<Bookmark> rows = Repo.getInstance(this).repoBookmarks.getArticleBycIDandaID(article.getCategoryId(), article.getArticleId() + "");
        return rows != null && !rows.isEmpty();
    }

    private boolean isLiked(UpdatedArticleTable article) {
        List<UpdatedLikeTable> rows = Repo.getInstance(this).repoLike.getArticleBycIDandaID(article.getCategoryId(), article.getArticleId() + "");
        return rows != null && !rows.isEmpty();
    }

    /** Bookmark and like rows are copies of the article (the same fields under their own id). */
    private void toggleBookmark() {
        UpdatedArticleTable article = currentArticle();
        if (article == null) {
            return;
        }
        if (isBookmarked(article)) {
            Repo.getInstance(this).repoBookmarks.deleteById(article.getArticleId() + "");
        } else {
            Repo.getInstance(this).repoBookmarks.insert(new Gson().fromJson(new Gson().toJson(article), Bookmark.class));
        }
        updateArticleControls();
    }

    private void toggleLike() {
        UpdatedArticleTable article = currentArticle();
        if (article == null) {
            return;
        }
        if (isLiked(article)) {
            Repo.getInstance(this).repoLike.deleteById(article.getArticleId() + "");
        } else {
            Repo.getInstance(this).repoLike.insert(new Gson().fromJson(new Gson().toJson(article), UpdatedLikeTable.class));
        }
        updateArticleControls();
    }

    private void updateArticleControls() {
        UpdatedArticleTable article = currentArticle();
        boolean bookmarked = article != null && isBookmarked(article);
        boolean liked = article != null && isLiked(article);
        txtBookmark.setText(bookmarked ? R.string.home_bookmarked : R.string.home_bookmark);
        txtBookmark.setTextColor(ContextCompat.getColor(this, bookmarked ? R.color.home_state_on : R.color.home_bar_text));
        txtLike.setText(liked ? R.string.home_liked : R.string.home_like);
        txtLike.setTextColor(ContextCompat.getColor(this, liked ? R.color.home_state_on : R.color.home_bar_text));
    }

    /**
     * Shares the picture of the current page (HomeContentFragment.shareit) with its title and link
     * through the system share sheet; without the picture (no storage, page not drawn yet) the
     * title and link alone.
     */
    private void shareCurrentArticle(boolean askPermission) {
        HomeContentFragment page = currentPage();
        UpdatedArticleTable article = currentArticle();
        if (article == null) {
            return;
        }
        if (askPermission && page != null && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, article.getArticleTitle());
        share.putExtra(Intent.EXTRA_TEXT, article.getArticleTitle() + "\n" + article.getArticleUrl());
        try {
            File picture = page.shareit();
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), picture.getAbsolutePath(), article.getArticleTitle(), null)));
            share.setType("image/jpeg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(Intent.createChooser(share, getString(R.string.home_share_via)));
    }

    /**
     * Shows the number of new articles on the refresh control; "0" hides it.
     */
    public void storiesCountInVisible(String count) {
        boolean none = "0".equals(count);
        storiesCount.setText(none ? getString(R.string.home_refresh) : getString(R.string.home_new_count, count));
        storiesCount.setTextColor(ContextCompat.getColor(this, none ? R.color.home_bar_text : R.color.home_state_on));
    }

    /**
     * Sends the screen view of the article at position in the shown feed, as the settings screen
     * does for itself: only when screen tracking (V_BEAT "Y") is on; online at once, offline
     * stored for later.
     */
    public static void sendScreenDetails(int position, Context context, String status) {
        List<UpdatedArticleTable> list = adapterViewPager == null ? null : adapterViewPager.updatedArticleTableList;
        if (list == null || position >= list.size() || !"Y".equals(new Sharedpreference(context).getPrefString(CommonUtills.V_BEAT))) {
            return;
        }
        UpdatedArticleTable article = list.get(position);
        if (NewsAppUtil.getInstance(context).isNetworkConnected()) {
            NewsAppUtil.updateScreenDetails(article.getArticleId() + "", "Home", article.getArticleTitle(), "", status);
        } else {
            NewsAppUtil.insertOfflineScreenDetails(article.getArticleId() + "", "Home", article.getArticleTitle(), "", context, status);
        }
    }

    @Override
    public void getOldArticlesBasedOnAllNews(Integer lastArticleId) {
        loadOldArticles(apiService.getLatestNewsBasedonLID(NewsAppUtil.getDeviceId(), String.valueOf(lastArticleId), BaseRequest.APP_VERSION));
    }

    @Override
    public void getOldArticlesBasedOnCategory(String categoryId, Integer lastArticleId) {
        loadOldArticles(apiService.newsModuleCategoryCIDAndLID(NewsAppUtil.getDeviceId(), "archive", String.valueOf(lastArticleId), categoryId, BaseRequest.APP_VERSION));
    }

    @Override
    public void getOldArticlesBasedOnTrendWord(Integer page, String trendWord) {
        loadOldArticles(apiService.getTrendingArticlesByPage(trendWord, page));
    }

    /**
     * Stores the articles of the reply and appends those that the feed lacks. The adapter asks at
     * the last two positions (for the next two pages by trend word), so the replies may overlap.
     */
    private void loadOldArticles(Call<NewsArticle> call) {
        final NewsAdapter adapter = adapterViewPager;
        final String language = myPreference.getPrefString(CommonUtills.LANGUAGE_SELECTED, "Tamil");
        setOldArticleSpinner(View.VISIBLE);
        call.enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {
                setOldArticleSpinner(View.GONE);
                if (response.body() == null || response.body().getAlist() == null) {
                    return;
                }
                Set<Integer> shown = new HashSet<>();
                for (UpdatedArticleTable article : adapter.updatedArticleTableList) {
                    shown.add(article.getArticleId());
                }
                boolean added = false;
                try {
                    for (ArticleDetails articleDetails : response.body().getAlist()) {
                        UpdatedArticleTable article = new UpdatedArticleTable().fromJSON(new JSONObject(new Gson().toJson(articleDetails)));
                        article.setCategoryId(articleDetails.getCategoryId());
                        article.setInsert_type("0");
                        Repo.getInstance(HomeActivity.this).repoArticles.update(article);
                        // Older articles come in every language; the feed shows the chosen one.
                        if (language.equals(article.getLanguage()) && shown.add(article.getArticleId())) {
                            adapter.addAricle(article);
                            added = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Without new rows the pages are not rebuilt, which would ask again.
                if (added) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                setOldArticleSpinner(View.GONE);
            }
        });
    }

    private static void setOldArticleSpinner(int visibility) {
        if (HomeContentFragment.progressBarRefreshOldArticle != null) {
            HomeContentFragment.progressBarRefreshOldArticle.setVisibility(visibility);
        }
    }
}
