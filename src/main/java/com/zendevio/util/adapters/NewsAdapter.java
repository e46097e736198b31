/*
 * Supplies a ViewPager with one HomeContentFragment per news article, and can add native-ad pages
 * and interstitial ads at configured intervals. The constructor picks the article list from the
 * local repository, from bookmarks and likes, or from a JSON list saved in preferences. Its choice
 * depends on its arguments and the saved news category. getItem sends each position either to
 * getHomeContent, which maps a position straight to an article, or to getfragmentContent, which
 * uses getItemViewType and getAdditionalCount to place ad slots and shift articles past them. Ad
 * intervals are static fields that fbAdViewCount refreshes whenever notifyDataSetChanged runs, and
 * near the end of the list the hosting OldArticleInterface is asked for older articles.
 */
package com.zendevio.util.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeContentFragment;
import com.zendevio.home.OldArticleInterface;
import com.zendevio.model.Bookmark;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.model.UpdatedLikeTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SearchActivity;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsAdapter extends FragmentStatePagerAdapter {
    /**
     * Category filter from the caller. When it is non-null, getItem and getHomeContent skip the
     * category-based fetch of older articles for every category other than All News.
     */
    private List<String> selectedCategoryArrayList;
    /**
     * Articles in page order. changeDataSet replaces the whole list and addAricle appends to it.
     */
    public List<UpdatedArticleTable> updatedArticleTableList = new ArrayList<>();
    public String language = "Tamil";
    /**
     * Fragments built by getItem, keyed by pager position. destroyItem drops entries, so
     * getFragment returns null for pages the pager has destroyed.
     */
    private HashMap<Integer, HomeContentFragment> mPageReferenceMap;
    /**
     * Passed unchanged into the arguments of every fragment under the key "toggle".
     */
    private Boolean toggle;
    /**
     * The constructor casts the context to this type, so a context that does not implement
     * OldArticleInterface throws ClassCastException.
     */
    private OldArticleInterface oldArticleInterface;
    /**
     * Page number for trend-word fetches. It is reset to 0 when a saved JSON list is loaded and
     * pre-incremented before each request, so the first request asks for page 1.
     */
    private Integer pageCount = 0;
    /**
     * View types returned by getItemViewType. A position that is a multiple of both intervals is
     * AD, because AD is checked first.
     */
    private static final int CONTENT = 0;
    private static final int AD = 1;
    private static final int IAD = 2;
    public Context context;
    /**
     * Native-ad interval set by fbAdViewCount. Being static, it is shared by every adapter
     * instance, and 0 turns off ad slots in getItemViewType and getAdditionalCount.
     */
    private static int LIST_AD_DELTA;
    /**
     * Interstitial interval, shared the same way. A value of 0 means no position is ever IAD.
     */
    private static int LIST_INTERSTIALAD_DELTA;
    /**
     * LIST_AD_DELTA while getItem builds ad pages (getfragmentContent), else 0, as of this adapter's
     * last fbAdViewCount, so its page count changes only when it is notified.
     */
    private int adPagesDelta;
    private String TAG = NewsAdapter.class.getSimpleName();
    /**
     * Preference store for the category, trend word, language and ad intervals. It stays null when
     * the adapter is built with the constructor that takes only the fragment manager.
     */
    private Sharedpreference myPreference;
    private boolean isLongPressedBoolean;
    /**
     * Read once in the constructor and sent with every trend-word fetch, so this instance never
     * sees later changes to the saved trend word.
     */
    private String trendWord;

    /**
     * Latest interstitial created by showInterstitial. Each call replaces it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Branches in order. With fromDatabase and no selected categories, all articles for the
     * language load newest first. With no articleId and no category list, the saved category picks
     * bookmarks, likes, or the saved JSON list. With a category list, the saved category picks a
     * source. Otherwise only the article with articleId loads. Several branches clear the saved
     * category so it does not carry over to the next adapter.
     */
    public NewsAdapter(Context context, FragmentManager fragmentManager, Boolean toggle, Boolean fromDatabase, String articleId, List<String> selectedCategoryArrayList) {
        super(fragmentManager);
        mPageReferenceMap = new HashMap<>();
        this.toggle = toggle;
        this.context = context;
        oldArticleInterface = (OldArticleInterface) context;
        this.selectedCategoryArrayList = selectedCategoryArrayList;
        NewsAppUtil.logMessage("adapter", "yes coming in");
        myPreference = new Sharedpreference(context);
        String newsCategory = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        trendWord = myPreference.getPrefString(CommonUtills.TREND_WORD);
        // The saved language, Tamil by default, filters every repository query below.
        language = myPreference.getPrefString(CommonUtills.LANGUAGE_SELECTED, "Tamil");
        if (fromDatabase && (selectedCategoryArrayList == null || selectedCategoryArrayList.size() == 0)) {
            updatedArticleTableList = Repo.getInstance(context).repoArticles.getAllArticlesByDescenDateTime(language);
        } else if (articleId == null && selectedCategoryArrayList == null) {
            // Reached with no article and no category list. A category not matched below leaves
            // the list empty.
            if (newsCategory.equals("Bookmarks"))
                updatedArticleTableList = bookmarksToArticles(Repo.getInstance(context).repoBookmarks.getAll(language));
            else if (newsCategory.equals("LikedArticles"))
                updatedArticleTableList = LikeToArticles(Repo.getInstance(context).repoLike.getAll(language), Repo.getInstance(context).repoBookmarks.getAll(language));
            else if (newsCategory.equals("TrendingArticle")) {
                Log.e("TrendingArticle ", " news adapter");
                String updatedArticles = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);
                // A missing or empty saved JSON string keeps the list empty. Otherwise Gson parses
                // it and replaces the list.
                if (updatedArticles != null && !updatedArticles.isEmpty()) {
                    pageCount = 0;
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds UpdatedArticleTable objects rather than maps.
                    Type type = new TypeToken<ArrayList<UpdatedArticleTable>>() {
                    }.getType();
                    List<UpdatedArticleTable> updatedArticleTables = new Gson().fromJson(updatedArticles, type);
                    Log.e("TrendingArticle ", " updatedArticleTables size: " + updatedArticleTables.size());
                    updatedArticleTableList = updatedArticleTables;
                }
            } else if (newsCategory.equals("SearchArticle")) {
                Log.e("SearchArticle ", " news adapter");
                String updatedArticles = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);
                if (updatedArticles != null && !updatedArticles.isEmpty()) {
                    pageCount = 0;
                    Type type = new TypeToken<ArrayList<UpdatedArticleTable>>() {
                    }.getType();
                    List<UpdatedArticleTable> updatedArticleTables = new Gson().fromJson(updatedArticles, type);
                    Log.e("TrendingArticle ", " updatedArticleTables size: " + updatedArticleTables.size());
                    updatedArticleTableList = updatedArticleTables;
                }
            }
        } else if (selectedCategoryArrayList != null) {
            if (newsCategory.equals("LikedArticles")) {
                // Liked view clears both the saved category and the trend word before loading the
                // likes and bookmarks.
                myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
                myPreference.setPrefString(CommonUtills.TREND_WORD, "");
                updatedArticleTableList = LikeToArticles(Repo.getInstance(context).repoLike.getAll(language), Repo.getInstance(context).repoBookmarks.getAll(language));
            } else if (newsCategory.equals("TrendingArticle")) {
                Log.e("TrendingArticle ", " news adapter 1");
                String updatedArticles = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);
                if (updatedArticles != null && !updatedArticles.isEmpty()) {
                    pageCount = 0;
                    Type type = new TypeToken<List<UpdatedArticleTable>>() {
                    }.getType();
                    List<UpdatedArticleTable> updatedArticleTables = new Gson().fromJson(updatedArticles, type);
                    Log.e("TrendingArticle ", " updatedArticleTables size: " + updatedArticleTables.size());
                    updatedArticleTableList = updatedArticleTables;
                }
            } else if (newsCategory.equals("SearchArticle")) {
                Log.e("SearchArticle ", " news adapter 1");
                String updatedArticles = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);
                if (updatedArticles != null && !updatedArticles.isEmpty()) {
                    pageCount = 0;
                    Type type = new TypeToken<List<UpdatedArticleTable>>() {
                    }.getType();
                    List<UpdatedArticleTable> updatedArticleTables = new Gson().fromJson(updatedArticles, type);
                    Log.e("TrendingArticle ", " updatedArticleTables size: " + updatedArticleTables.size());
                    updatedArticleTableList = updatedArticleTables;
                }
            } else if (newsCategory.equals("Bookmarks")) {
                myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
                updatedArticleTableList = bookmarksToArticles(Repo.getInstance(context).repoBookmarks.getAll(language));
            } else if (newsCategory.equals("Spiritual") || newsCategory.equals("Trending") || newsCategory.equals("Cinema") || newsCategory.equals("Sports") || newsCategory.equals("Business") || newsCategory.equals("Politics") || newsCategory.equals("International") || newsCategory.equals("Technology")) {
                // Each of these named categories loads only the article that matches articleId.
                updatedArticleTableList = Repo.getInstance(context).repoArticles.getArticleByID(articleId, language);
            } else if (newsCategory.equals("All News")) {
                myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
                updatedArticleTableList = Repo.getInstance(context).repoArticles.getAllArticlesByDescenDateTime(language);
            } else if (selectedCategoryArrayList.size() >= 1) {
                // Any other saved category with a non-empty list loads articles from all the
                // selected categories.
                updatedArticleTableList = Repo.getInstance(context).repoArticles.getSelectedCategoryArticleByID(selectedCategoryArrayList, language);
            } else {
                myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
                updatedArticleTableList = Repo.getInstance(context).repoArticles.getArticleByID(articleId, language);
            }
        } else {
            // Reached only with articleId set, no category list and fromDatabase false: loads that
            // single article and clears the saved category.
            myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
            updatedArticleTableList = Repo.getInstance(context).repoArticles.getArticleByID(articleId, language);
        }
    }

    /**
     * Converts each bookmark with fromBookmark on a fresh UpdatedArticleTable and keeps the order.
     * An empty list gives an empty result.
     */
    public List<UpdatedArticleTable> bookmarksToArticles(List<Bookmark> bookmarkList) {
        List<UpdatedArticleTable> updatedArticleTables = new ArrayList<>();
        for (int i = 0; i < bookmarkList.size(); i++) {
            UpdatedArticleTable updatedArticleTable = new UpdatedArticleTable();
            updatedArticleTables.add(i, updatedArticleTable.fromBookmark(bookmarkList.get(i)));
        }
        return updatedArticleTables;
    }

    /**
     * Likes are added first, then each bookmark is inserted at index i, which pushes the likes
     * back. Likes [L0, L1] and bookmarks [B0, B1] give [B0, B1, L0, L1].
     */
    public List<UpdatedArticleTable> LikeToArticles(List<UpdatedLikeTable> likeList, List<Bookmark> bookmarkList) {
        List<UpdatedArticleTable> updatedArticleTables = new ArrayList<>();
        for (int i = 0; i < likeList.size(); i++) {
            UpdatedArticleTable updatedArticleTable = new UpdatedArticleTable();
            updatedArticleTables.add(i, updatedArticleTable.fromLike(likeList.get(i)));
        }
        for (int i = 0; i < bookmarkList.size(); i++) {
            UpdatedArticleTable updatedArticleTable = new UpdatedArticleTable();
            updatedArticleTables.add(i, updatedArticleTable.fromBookmark(bookmarkList.get(i)));
        }
        return updatedArticleTables;
    }


    /**
     * Reads adPagesDelta, not the static LIST_AD_DELTA, so the count changes only after
     * notifyDataSetChanged. A new adapter reports only the article count until its first notify.
     */
    @Override
    public int getCount() {
        // Ad pages shift the articles back past the ad slots, so the pager then needs those slots
        // too, counted as in getItemCount.
        int size = updatedArticleTableList.size();
        // With adPagesDelta 4 and 10 articles this gives 10 + 8 / 3 = 12 pages. With 4 or fewer
        // articles it gives no ad pages.
        if (adPagesDelta > 1 && size > adPagesDelta)
            return size + (size - 2) / (adPagesDelta - 1);
        return size;
    }

    /**
     * This constructor leaves the list empty and the context and preferences unset. fbAdViewCount
     * does nothing for such an instance.
     */
    public NewsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mPageReferenceMap = new HashMap<>();
    }

    /**
     * Chooses how a page is built, in this order: the pending search flag, then native ads, then
     * interstitials, then plain content. Native type 0 is plain, type 1 uses ad slots only while
     * the Facebook ad is loading, and type 2 always uses them. fbAdViewCount uses the same
     * native-ad conditions to set adPagesDelta for getCount, so a change to one needs the same
     * change in the other.
     */
    @Override
    public Fragment getItem(int position) {

        Log.d(TAG, "Viewing Position" + position);
        HomeContentFragment fragment = null;
        String newsCategory = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        // Static flag from SearchActivity. The first page built after it is set takes the plain
        // path and clears the flag, and later pages follow the ad rules.
        if (SearchActivity.firstValue) {
            NewsAppUtil.logError("adapter ", " SearchArticle : " + newsCategory);
            SearchActivity.firstValue = false;
            fragment = getHomeContent(position);

        } else if (NewsAppUtil.fbNativeAdisActive()) {
            int adType = NewsAppUtil.isAdType();
            // Native Ad Disabled
            if (adType == 0) {
                NewsAppUtil.logError("adapter ad", " no Ad");
                fragment = getHomeContent(position);
            }
            // facebook Ad
            else if (adType == 1) {
                NewsAppUtil.getInstance(context);
                if (NewsAppUtil.isFbAdLoading()) {
                    NewsAppUtil.logError("adapter ad", " Fb AdLoading ");
                    fragment = getfragmentContent(position);
                } else {
                    NewsAppUtil.logError("adapter ad", " Fb Ad Not Loading");
                    fragment = getHomeContent(position);
                }
            }
            // google PublisherAdRequest
            else if (adType == 2) {
                NewsAppUtil.logError("adapter ad", " DFP AdLoading ");
                fragment = getfragmentContent(position);
            }

        } else if (NewsAppUtil.fbInterstitialAdisActive()) {

            // Interstitial-only mode. On an IAD position an interstitial loads and shows over the
            // page, and the page itself is still the plain article at that position.
            if (getItemViewType(position) == IAD) {

                NewsAppUtil.logError("fbInterstitial Ad ", " Enabled");

                showInterstitial();

                fragment = getHomeContent(position);
            } else
                fragment = getHomeContent(position);
        } else
            fragment = getHomeContent(position);


        //Fetching NextPage when we reach Last item
        if (position == updatedArticleTableList.size() - 2) {
            // Reached when the raw pager position is two before the article count. All News
            // requests by last id, and trending and search request the next trend-word page.
            // Bookmarks, likes and explicit category lists request nothing, and anything else
            // requests by category and last id. A null category requests nothing.
            Log.d(TAG, " oldArticleInterface " + position);
            Log.d(TAG, " oldArticleInterface categoryName " + newsCategory);
            if (newsCategory != null) {
                // These values come from the second-to-last article. getHomeContent runs the same
                // check for the last article, so both requests can happen.
                String categoryId = updatedArticleTableList.get(position).getCategoryId();
                Integer lastId = updatedArticleTableList.get(position).getArticleId();
                Log.d(TAG, " oldArticleInterface lastId " + lastId);
                if (newsCategory.equals("All News")) {
                    oldArticleInterface.getOldArticlesBasedOnAllNews(lastId);
                } else if (newsCategory.equals("Bookmarks") || newsCategory.equals("LikedArticles") || newsCategory.equals("TrendingArticle") || newsCategory.equals("SearchArticle") || selectedCategoryArrayList != null) {
                    if (newsCategory.equals("TrendingArticle") || newsCategory.equals("SearchArticle"))
                        oldArticleInterface.getOldArticlesBasedOnTrendWord(++pageCount, trendWord);
                } else
                    oldArticleInterface.getOldArticlesBasedOnCategory(categoryId, lastId);
            }
        }
        // Store each fragment in mPageReferenceMap to access further
        mPageReferenceMap.put(position, fragment);
        // Can be null when no fragment could be built, and that null is also stored in
        // mPageReferenceMap.
        return fragment;
    }

    /**
     * Returns the fragment last built for that pager position, or null if that page was never
     * built or has been destroyed.
     */
    public HomeContentFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    /**
     * Maps a position counted with ad slots to a fragment. With LIST_AD_DELTA 5: position 5 is AD
     * and carries article 5 with isAd. Position 6 is CONTENT and shows article 6 − 1 = 5. Position
     * 10 is AD with article 10 − 2 = 8.
     */
    private HomeContentFragment getfragmentContent(int position) {
        HomeContentFragment fragment;
        // Ad slots carry an article next to them (shifted like content, as the raw position may be
        // past the list's end) with isAd true, so the fragment can render the ad layout.
        if (getItemViewType(position) == AD) {
            fragment = new HomeContentFragment();
            Bundle args = new Bundle();
            args.putBoolean("toggle", toggle);
            args.putSerializable(UpdatedArticleTable.class.getName(),
                    updatedArticleTableList.get(position - getAdditionalCount(position)));
            args.putBoolean("isAd", true);
            fragment.setArguments(args);
        } else if (getItemViewType(position) == CONTENT || getItemViewType(position) == IAD) {
            // IAD positions also load an interstitial when that mode is active, then render as
            // ordinary content.
            if (getItemViewType(position) == IAD)
                if (NewsAppUtil.fbInterstitialAdisActive()) {
                    NewsAppUtil.logError("fbInterstitial Ad ", " Enabled");
                    showInterstitial();
                }
            // getHomeContent gets the shifted article index, so its last-article fetch fires on
            // that index, not on the pager position.
            fragment = getHomeContent(position - getAdditionalCount(position));
        } else fragment = null;
        return fragment;
    }

    /**
     * To get fragments based on position
     */
    private HomeContentFragment getHomeContent(int position) {
        Log.d(TAG, " Viewing Position in getHomeContent" + position);
        Log.d(TAG, " Viewing updatedArticleTableList.size() in getHomeContent" + (updatedArticleTableList.size() - 1));
        HomeContentFragment fragment = null;
        String newsCategory = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        // At the last article index, the page is built and also requests older articles, using the
        // same category rules as getItem's check two pages earlier. If the saved category is null,
        // no fragment is built here and null is returned.
        int enableOldNews = updatedArticleTableList.size() - 1;

        if (position == enableOldNews) {
            String categoryId = updatedArticleTableList.get(position).getCategoryId();
            Integer lastId = updatedArticleTableList.get(position).getArticleId();
            Log.e("categoryName", " in oldArticleInterface : " + newsCategory);
            if (newsCategory != null) {
                fragment = new HomeContentFragment();
                Bundle args = new Bundle();
                args.putBoolean("toggle", toggle);
                args.putSerializable(UpdatedArticleTable.class.getName(), updatedArticleTableList.get(position));
                args.putBoolean("isAd", false);
                fragment.setArguments(args);
                if (newsCategory.equals("All News")) {
                    oldArticleInterface.getOldArticlesBasedOnAllNews(lastId);
                } else if (newsCategory.equals("Bookmarks") || newsCategory.equals("LikedArticles") || newsCategory.equals("TrendingArticle") || newsCategory.equals("SearchArticle") || selectedCategoryArrayList != null) {
                    if (newsCategory.equals("TrendingArticle") || newsCategory.equals("SearchArticle"))
                        oldArticleInterface.getOldArticlesBasedOnTrendWord(++pageCount, trendWord);
                } else
                    oldArticleInterface.getOldArticlesBasedOnCategory(categoryId, lastId);
            }
        } else {
            // Every other index builds a fragment, including indexes past the end of the list. An
            // out-of-range get throws, the exception is caught, and null is returned.
            try {
                fragment = new HomeContentFragment();
                Bundle args = new Bundle();
                args.putBoolean("toggle", toggle);
                args.putSerializable(UpdatedArticleTable.class.getName(), updatedArticleTableList.get(position));
                args.putBoolean("isAd", false);
                fragment.setArguments(args);
            } catch (Exception e) {
                e.printStackTrace();
                fragment = null;
            }
        }
        return fragment;
    }


    private void showInterstitial() {

        // The ad placement id comes from the fb_interstitial_ad_id string resource.
        String IFB_ID = context.getResources().getString(R.string.fb_interstitial_ad_id);
        // Create an InterstitialAd instance.
        interstitialAd = new InterstitialAd(context, IFB_ID);
        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            // Shows the ad as soon as loading finishes. onError does nothing, so a failed load
            // shows nothing.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // Loading is asynchronous, so showInterstitial returns before the ad appears.
        interstitialAd.loadAd();
    }

    /**
     * To get title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The position is zero-based and counts ad slots, so the first page is titled "Page 0".
        return "Page " + position;
    }

    /**
     * Appends without notifying. ViewPager throws if its count changes without
     * notifyDataSetChanged, so callers must notify afterwards.
     */
    public void addAricle(UpdatedArticleTable updatedArticleTable) {
        updatedArticleTableList.add(updatedArticleTable);
    }

    /**
     * Returns AD, IAD or CONTENT for the given position based on the configured ad intervals
     */
    public int getItemViewType(int position) {
        // Position 0 is always CONTENT. With AD interval 5 and IAD interval 3: 3 is IAD, 5 is AD,
        // 6 is IAD, and 15 is AD.
        if (LIST_AD_DELTA != 0 && position > 0 && position % LIST_AD_DELTA == 0)
            return AD;
        if (LIST_INTERSTIALAD_DELTA != 0 && position > 0 && position % LIST_INTERSTIALAD_DELTA == 0)
            return IAD;
        return CONTENT;
    }

    /**
     * To get item count including native ad slots
     */
    public int getItemCount() {
        int adCount = 0;
        // Ads are counted only when the list is longer than the delta. Pages 0 to delta - 1 are
        // articles, then each ad is followed by delta - 1 articles, so with delta 5, 5 articles
        // give 5 items and 23 articles give 23 + 5 = 28. getCount counts the same way while ad
        // pages are built, with the interval of its own last fbAdViewCount.
        if (updatedArticleTableList.size() > 0 && LIST_AD_DELTA > 1 && updatedArticleTableList.size() > LIST_AD_DELTA)
            adCount = (updatedArticleTableList.size() - 2) / (LIST_AD_DELTA - 1);
        int itemCount = updatedArticleTableList.size() + adCount;
        return itemCount;
    }

    /**
     * Number of native ad slots before the given position
     */
    public static int getAdditionalCount(int position) {
        // The count stays 0 up to and including position LIST_AD_DELTA, and after that it is
        // position / LIST_AD_DELTA. With a delta of 4 it is 0 at 4, 1 from 5 to 7, and 2 from 8 to
        // 11.
        if (position > 0 && LIST_AD_DELTA > 0 && position > LIST_AD_DELTA) {
            return position / LIST_AD_DELTA;
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the intervals before the base call, so the pager's recount through getCount
        // sees the new adPagesDelta.
        fbAdViewCount();
        super.notifyDataSetChanged();
    }

    public void fbAdViewCount() {
        if (myPreference != null) {
            // A missing value defaults to "0", which turns that kind of ad off. A stored value
            // that is not a number makes Integer.valueOf throw NumberFormatException.
            String fnatc = myPreference.getPrefString(CommonUtills.FNATC, "0");
            String fintc = myPreference.getPrefString(CommonUtills.FINTC, "0");
            LIST_AD_DELTA = Integer.valueOf(fnatc);
            LIST_INTERSTIALAD_DELTA = Integer.valueOf(fintc);
            // Native ads must be active, and the ad type must be 2, or 1 while the Facebook ad is
            // loading (&& binds tighter than ||). Those are the native-ad cases where getItem
            // calls getfragmentContent.
            adPagesDelta = NewsAppUtil.fbNativeAdisActive() && (NewsAppUtil.isAdType() == 2 || NewsAppUtil.isAdType() == 1 && NewsAppUtil.isFbAdLoading()) ? LIST_AD_DELTA : 0;
            NewsAppUtil.logError("LIST_AD_DELTA ", " " + LIST_AD_DELTA);
            NewsAppUtil.logError("LIST_INTERSTIALAD_DELTA ", " " + LIST_INTERSTIALAD_DELTA);
        }
    }

    /**
     * To change dataset and reset the main list
     */
    public void changeDataSet(List<UpdatedArticleTable> updatedArticleTableList) {
        // The caller's list object becomes the adapter's list. notifyDataSetChanged then refreshes
        // the intervals and the pager rebuilds every page.
        this.updatedArticleTableList = updatedArticleTableList;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the reference before the base class destroys the page, so getFragment no longer
        // returns that fragment.
        if (mPageReferenceMap != null && mPageReferenceMap.containsKey(position)) {
            mPageReferenceMap.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces all pages to be recreated on notifyDataSetChanged()
        return POSITION_NONE;
    }
}
