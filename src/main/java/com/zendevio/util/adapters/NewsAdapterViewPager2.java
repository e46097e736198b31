/*
 * Supplies the ViewPager2 pages of a news reader. The constructor picks the article list by the
 * saved category name, either from the local repository or from a JSON list stored in preferences,
 * and fbAdViewCount then reads the native and interstitial ad spacing from preferences.
 * createFragment turns each pager position into a HomeContentFragment, either directly through
 * getHomeContent or through getfragmentContent, which inserts ad pages and shifts article indices
 * back past them. When paging nears the end of the list, the hosting context is asked through
 * OldArticleInterface for older articles; these arrive via addAricle or changeDataSet, and both
 * recompute the ad spacing. The spacing lives in static fields, so every instance sees what the
 * latest fbAdViewCount call stored.
 */
package com.zendevio.util.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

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
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SearchActivity;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsAdapterViewPager2 extends FragmentStateAdapter {

    String TAG = NewsAdapterViewPager2.class.getSimpleName();
    /**
     * Articles backing the pages. The constructor and changeDataSet replace the whole list, and
     * addAricle appends to it.
     */
    public List<UpdatedArticleTable> updatedArticleTableList = new ArrayList<>();
    public Context mContext;
    public Boolean toggle;
    /**
     * The context passed to the constructor, cast to this interface. It receives the requests for
     * older articles when paging reaches the end of the list.
     */
    public OldArticleInterface oldArticleInterface;
    public String language = "Tamil";
    private Sharedpreference myPreference;
    private InterstitialAd interstitialAd;
    /**
     * Counts trend-word page requests since the Trending or Search JSON list was loaded. It is
     * reset to 0 on that load and raised by one before each getOldArticlesBasedOnTrendWord call.
     */
    Integer pageCount = 0;

    /**
     * Native ad spacing from the FNATC preference: each positive multiple of it is an AD slot, and
     * 0 turns ad slots off. It is static, so one adapter's fbAdViewCount changes the value that
     * every instance and getAdditionalCount read.
     */
    private static int LIST_AD_DELTA = 0;
    /**
     * Interstitial spacing from the FINTC preference: positive multiples of it that are not AD
     * slots are IAD slots, and 0 turns them off.
     */
    private static int LIST_INTERSTIALAD_DELTA = 0;
    /**
     * LIST_AD_DELTA while createFragment builds ad pages (getfragmentContent), else 0, as of this
     * adapter's last fbAdViewCount.
     */
    private int adPagesDelta;

    /**
     * View-type codes returned by getItemViewType and compared in createFragment and
     * getfragmentContent.
     */
    private static final int AD = 1;
    private static final int IAD = 2;
    private static final int CONTENT = 0;
    private static final int CARD_ITEM_SIZE = 10;
    public List<String> selectedCategoryArrayList;
    String trendWord;
    /**
     * Fragments built by createFragment, keyed by pager position, so that getFragment can hand
     * back the page built for a position; rebuilding a position overwrites its entry.
     */
    HashMap<Integer, HomeContentFragment> mPageReferenceMap=new HashMap();

    /**
     * The context must implement OldArticleInterface, because it is cast without a check and a
     * ClassCastException follows otherwise. The language preference falls back to Tamil when
     * absent.
     */
    public NewsAdapterViewPager2(FragmentActivity fm, Context context, Boolean toggle, Boolean defaultCategory, String categoryId, List<String> selectedCategoryArrayList) {
        super(fm);
        myPreference = new Sharedpreference(fm);
        this.mContext = context;
        this.toggle = toggle;
        this.oldArticleInterface = (OldArticleInterface) mContext;
        this.selectedCategoryArrayList = selectedCategoryArrayList;
        NewsAppUtil.logMessage("adapter","yes coming in");
        String categoryName = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        trendWord = myPreference.getPrefString(CommonUtills.TREND_WORD);
        language = myPreference.getPrefString(CommonUtills.LANGUAGE_SELECTED,"Tamil");


        // Branches are checked in order. With a null categoryId and a null selection list, only
        // the TrendingArticle and SearchArticle names assign a list here; otherwise it stays empty.
        if (defaultCategory && (selectedCategoryArrayList==null || selectedCategoryArrayList.size()==0)) {
            updatedArticleTableList = Repo.getInstance(mContext).repoArticles.getAllArticlesByDescenDateTime(language);
        } else if (categoryId == null && selectedCategoryArrayList == null) {
            if (categoryName.equals("TrendingArticle")) {
                Log.e("TrendingArticle ", " news adapter");
                String params = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);
                if (params != null && !params.isEmpty()) {
                    // Resetting the counter makes the next trend-word request ask for page 1.
                    pageCount = 0;
                    // Gson needs the TypeToken to keep the element type, so the JSON decodes into
                    // UpdatedArticleTable objects rather than generic maps.
                    Type listType = new TypeToken<ArrayList<UpdatedArticleTable>>() {
                    }.getType();
                    List<UpdatedArticleTable> updatedArticleTables = new Gson().fromJson(params, listType);
                    Log.e("TrendingArticle ", " updatedArticleTables size: " + updatedArticleTables.size());
                    updatedArticleTableList = updatedArticleTables;

                }
            } else if (categoryName.equals("SearchArticle")) {
                Log.e("SearchArticle ", " news adapter");
                String params = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);
                if (params != null && !params.isEmpty()) {
                    pageCount = 0;
                    Type listType = new TypeToken<ArrayList<UpdatedArticleTable>>() {
                    }.getType();
                    List<UpdatedArticleTable> updatedArticleTables = new Gson().fromJson(params, listType);
                    Log.e("TrendingArticle ", " updatedArticleTables size: " + updatedArticleTables.size());
                    updatedArticleTableList = updatedArticleTables;
                }
            }

        } else {
            if (selectedCategoryArrayList != null) {
                if (categoryName.equals("TrendingArticle")) {
                    Log.e("TrendingArticle ", " news adapter 1");
                    String params = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);
                    if (params != null && !params.isEmpty()) {
                        pageCount = 0;
                        Type listType = new TypeToken<List<UpdatedArticleTable>>() {
                        }.getType();
                        List<UpdatedArticleTable> updatedArticleTables = new Gson().fromJson(params, listType);
                        Log.e("TrendingArticle ", " updatedArticleTables size: " + updatedArticleTables.size());
                        updatedArticleTableList = updatedArticleTables;
                    }
                } else if (categoryName.equals("SearchArticle")) {
                    Log.e("SearchArticle ", " news adapter 1");
                    String params = myPreference.getPrefString(CommonUtills.UPDATED_ARTICLES);
                    if (params != null && !params.isEmpty()) {
                        pageCount = 0;
                        Type listType = new TypeToken<List<UpdatedArticleTable>>() {
                        }.getType();
                        List<UpdatedArticleTable> updatedArticleTables = new Gson().fromJson(params, listType);
                        Log.e("TrendingArticle ", " updatedArticleTables size: " + updatedArticleTables.size());
                        updatedArticleTableList = updatedArticleTables;
                    }
                }
                else if (categoryName.equals("Spiritual") || categoryName.equals("Trending") ||
                        categoryName.equals("Cinema") || categoryName.equals("Sports") || categoryName.equals("Business") ||
                        categoryName.equals("Politics") || categoryName.equals("International") || categoryName.equals("Technology")) {

                    // Each of these eight named categories loads articles by categoryId alone and
                    // ignores the selection list.
                    updatedArticleTableList = Repo.getInstance(mContext).repoArticles.getArticleByID(categoryId,language);

                } else if (categoryName.equals("All News")) {
                    // Clearing the stored name means later createFragment and getHomeContent calls
                    // read an empty name, not "All News". Since the selection list is non-null on
                    // this path, they then request no older articles.
                    myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
                    updatedArticleTableList = Repo.getInstance(mContext).repoArticles.getAllArticlesByDescenDateTime(language);
                } else {
                    if (selectedCategoryArrayList.size() >= 1) {
                        // A non-empty selection loads the articles of all chosen categories
                        // together.
                        updatedArticleTableList = Repo.getInstance(mContext).repoArticles.getSelectedCategoryArticleByID(selectedCategoryArrayList,language);
                    } else {
                        myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
                        updatedArticleTableList = Repo.getInstance(mContext).repoArticles.getArticleByID(categoryId,language);

                    }
                }
            } else {
                myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
                updatedArticleTableList = Repo.getInstance(mContext).repoArticles.getArticleByID(categoryId,language);
            }
        }

        // Sets the ad spacing and adPagesDelta that getItemCount and getItemViewType read. Until
        // it runs, the static spacing holds whatever an earlier adapter stored.
        fbAdViewCount();


    }

    /**
     * Right after a search-result click, the page is built as plain content once. With native ads
     * active, ad type 0 gives plain content, type 1 gives ad-shifted pages only while the Facebook
     * ad is loading, and type 2 always gives ad-shifted pages. Otherwise the page is plain
     * content, and an IAD slot may also open an interstitial. Any other ad type builds no
     * fragment.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Log.d(TAG,"Viewing Position"+ position);
        HomeContentFragment articleDetailFragment=null;
        String categoryName = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);
        // SearchListAdapter's row click sets this flag and it is cleared here, so only the first
        // page created after that click skips the ad routing.
        if (SearchActivity.firstValue) {
            NewsAppUtil.logError("adapter ", " SearchArticle : " + categoryName);
            SearchActivity.firstValue = false;
            articleDetailFragment = getHomeContent(position);

        } else if (NewsAppUtil.fbNativeAdisActive()) {
            int adType = NewsAppUtil.isAdType();
            if (adType == 0) {
                NewsAppUtil.logError("adapter ad", " no Ad");
                 articleDetailFragment = getHomeContent(position);


            } else if (adType == 1) {
                NewsAppUtil.getInstance(mContext);
                if (NewsAppUtil.isFbAdLoading()) {
                    NewsAppUtil.logError("adapter ad", " Fb AdLoading ");
                    articleDetailFragment = getfragmentContent(position);


                } else {
                    NewsAppUtil.logError("adapter ad", " Fb Ad Not Loading");
                    articleDetailFragment = getHomeContent(position);


                }

            } else if (adType == 2) {
                NewsAppUtil.logError("adapter ad", " DFP AdLoading ");
                articleDetailFragment = getfragmentContent(position);


            }
        } else {
            int fbiAdType = getItemViewType(position);
            // With native ads off, interstitial slots still fire but content indices are not
            // shifted, which matches adPagesDelta being 0 in getItemCount.
            if (NewsAppUtil.fbInterstitialAdisActive() && fbiAdType == IAD) {
                NewsAppUtil.logError("fbInterstitial Ad ", " Enabled");
                showInterstitial();
            }
            articleDetailFragment = getHomeContent(position);


        }
        // Prefetch trigger: older articles are requested when the page one before the last article
        // is created, so they can arrive before the end is reached. With a 20-article list this
        // fires at position 18.
        if (position == updatedArticleTableList.size() - 2) {
            Log.d(TAG, " oldArticleInterface " + position);
            Log.d(TAG, " oldArticleInterface categoryName " + categoryName);

            if (categoryName != null) {

                String categoryIds = updatedArticleTableList.get(position).getCategoryId();
                Integer lastId = (updatedArticleTableList.get(position).getArticleId());

                Log.d(TAG, " oldArticleInterface lastId " + lastId);

                // "All News" pages by the last article's id. Other categories page by that
                // article's category and id, but only when no selection list is set. Trending and
                // Search page by an incremented page number and the stored trend word. Bookmarks,
                // LikedArticles and selected-category lists request nothing.
                if (categoryName.equals("All News")) {
                    oldArticleInterface.getOldArticlesBasedOnAllNews(lastId);
                } else if (!categoryName.equals("Bookmarks") &&
                        !categoryName.equals("LikedArticles")&&
                        !categoryName.equals("TrendingArticle")&&
                        !categoryName.equals("SearchArticle")&&
                        (selectedCategoryArrayList == null)) {
                    oldArticleInterface.getOldArticlesBasedOnCategory(categoryIds, lastId);
                } else if (categoryName.equals("TrendingArticle") || categoryName.equals("SearchArticle")) {
                    pageCount = pageCount + 1;
                    oldArticleInterface.getOldArticlesBasedOnTrendWord(pageCount, trendWord);
                }

            }

        }
        mPageReferenceMap.put(position,articleDetailFragment);
        return articleDetailFragment;
    }

    @Override
    public int getItemCount() {
        // Ad pages shift the articles back past the ad slots, so the pager then needs those slots
        // too: pages 0 to delta - 1 are articles, then each ad is followed by delta - 1 articles.
        int size = updatedArticleTableList.size();
        // With delta 5 and 12 articles this gives 12 + (12 - 2) / 4 = 14 pages. A delta of 1 is
        // excluded because it would divide by zero, and a list no longer than the delta has no ad
        // slot to add.
        if (adPagesDelta > 1 && size > adPagesDelta)
            return size + (size - 2) / (adPagesDelta - 1);
        return size;
    }




    /**
     * On an AD slot, this builds an isAd page carrying an article next to it (shifted like content,
     * as the raw position may be past the list's end). Content and IAD slots are shifted back past
     * earlier ad slots. With LIST_AD_DELTA 5, position 7 maps to article 6 and position 12 maps to
     * article 10.
     */
    private HomeContentFragment getfragmentContent(int position) {

        HomeContentFragment articlesFragment = null;
        // An AD slot at position 5 carries article 5, because getAdditionalCount stays 0 until the
        // position exceeds the delta. At position 10 the slot carries article 10 - 2 = 8.
        if (getItemViewType(position) == AD) {
            articlesFragment = new HomeContentFragment();
            Bundle articlesFragmentBundle = new Bundle();
            articlesFragmentBundle.putBoolean("toggle", toggle);
            articlesFragmentBundle.putSerializable(UpdatedArticleTable.class.getName(), updatedArticleTableList.get(position - getAdditionalCount(position)));
            articlesFragmentBundle.putBoolean("isAd", true);
            articlesFragment.setArguments(articlesFragmentBundle);

        } else if (getItemViewType(position) == CONTENT || getItemViewType(position) == IAD) {

            int fbiAdType = getItemViewType(position);

            // The interstitial test uses the raw position before the shift, so the interstitial
            // spacing counts ad pages too.
            if (fbiAdType == IAD && NewsAppUtil.fbInterstitialAdisActive()) {
                NewsAppUtil.logError("fbInterstitial Ad ", " Enabled");
                showInterstitial();
            }

            int delta = NewsAdapterViewPager2.getAdditionalCount(position);

            // getHomeContent receives an article index here, so its last-article check runs on the
            // shifted index.
            articlesFragment = getHomeContent(position - delta);
        }


        return articlesFragment;
    }

    /**
     * Builds a content page for a list index, passing toggle, the article and isAd false as
     * arguments. At the last index it also requests older articles by the same category rules as
     * createFragment, but it builds no page when the stored category name is null. At any other
     * index, a failing lookup such as an index past the end of the list is printed and yields
     * null.
     */
    private HomeContentFragment getHomeContent(int position) {
        Log.d(TAG," Viewing Position in getHomeContent"+ position);
        Log.d(TAG," Viewing updatedArticleTableList.size() in getHomeContent"+ (updatedArticleTableList.size() - 1));

        HomeContentFragment articlesFragment = null;

        String categoryName = myPreference.getPrefString(CommonUtills.NEWS_CATEGORY);

        if (position == (updatedArticleTableList.size() - 1)) {
            String categoryIds = updatedArticleTableList.get(position).getCategoryId();
            Integer lastId = (updatedArticleTableList.get(position).getArticleId());
            Log.e("categoryName", " in oldArticleInterface : " + categoryName);

            if (categoryName != null) {
                articlesFragment = new HomeContentFragment();
                Bundle articlesFragmentBundle = new Bundle();
                articlesFragmentBundle.putBoolean("toggle", toggle);
                articlesFragmentBundle.putSerializable(UpdatedArticleTable.class.getName(), updatedArticleTableList.get(position));
                articlesFragmentBundle.putBoolean("isAd", false);
                articlesFragment.setArguments(articlesFragmentBundle);

                if (categoryName.equals("All News")) {
                    oldArticleInterface.getOldArticlesBasedOnAllNews(lastId);
                } else if (!categoryName.equals("Bookmarks") &&
                        !categoryName.equals("LikedArticles")&&
                        !categoryName.equals("TrendingArticle")&&
                        !categoryName.equals("SearchArticle")&&
                        (selectedCategoryArrayList == null)) {
                    oldArticleInterface.getOldArticlesBasedOnCategory(categoryIds, lastId);
                }else if(categoryName.equals("TrendingArticle") || categoryName.equals("SearchArticle")){
                    pageCount = pageCount + 1;
                    oldArticleInterface.getOldArticlesBasedOnTrendWord(pageCount,trendWord);
                }
            }
        }else {
            try {
                articlesFragment = new HomeContentFragment();
                Bundle articlesFragmentBundle = new Bundle();
                articlesFragmentBundle.putBoolean("toggle", toggle);
                articlesFragmentBundle.putSerializable(UpdatedArticleTable.class.getName(), updatedArticleTableList.get(position));
                articlesFragmentBundle.putBoolean("isAd", false);
                articlesFragment.setArguments(articlesFragmentBundle);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        return articlesFragment;
    }




    /**
     * Each call creates a new interstitial with the ad unit id from resources and loads it. The ad
     * is shown from onAdLoaded, so it appears only once loading finishes; the other callbacks do
     * nothing.
     */
    private void showInterstitial() {
        // Instantiate the interstitial ad and load the ad.
        interstitialAd = new InterstitialAd(mContext, mContext.getResources().getString(R.string.fb_interstitial_ad_id));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad when it's done loading.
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

        interstitialAd.loadAd();
    }

    /**
     * Counts the ad slots before a position so that callers can subtract them. Positions up to and
     * including the delta give 0, and past it the result is position / delta: with delta 5,
     * position 5 gives 0, 6 gives 1 and 11 gives 2. It reads only the static spacing, not
     * adPagesDelta.
     */
    public static int getAdditionalCount(int position) {
        if (LIST_AD_DELTA > 0 && position > LIST_AD_DELTA) {
            return position / LIST_AD_DELTA;
        }
        return 0;
    }


    /**
     * Appends to the current list and recomputes the ad spacing, but does not notify the pager.
     * The new page appears only once the pager is notified elsewhere.
     */
    public void addAricle(UpdatedArticleTable updatedArticleTable) {
        updatedArticleTableList.add(updatedArticleTable);
        fbAdViewCount();
    }

    /**
     * AD is tested first, so a position divisible by both spacings is an AD slot, and position 0
     * is always CONTENT. With ad spacing 5 and interstitial spacing 3, position 3 is IAD, 5 and 15
     * are AD, and 7 is CONTENT.
     */
    @Override
    public int getItemViewType(int position) {
        if (LIST_AD_DELTA != 0 && position > 0 && (position % LIST_AD_DELTA) == 0) {
            return AD;
        }

        if (LIST_INTERSTIALAD_DELTA != 0 && position > 0 && (position % LIST_INTERSTIALAD_DELTA) == 0) {
            return IAD;
        }
        return CONTENT;
    }

    /**
     * Returns the fragment createFragment last built for this position, or null when none was
     * recorded.
     */
    public HomeContentFragment getFragment(int position){
        try{
            if (mPageReferenceMap!=null && mPageReferenceMap.size() >0 && mPageReferenceMap.containsKey(position))
                return mPageReferenceMap.get(position);
            else
                return null;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Missing preferences default to "0", which turns both ad kinds off, while a non-numeric value
     * makes Integer.valueOf throw NumberFormatException. Nothing changes while myPreference is
     * null.
     */
    public void fbAdViewCount() {
        if (myPreference != null) {
            String finatc = myPreference.getPrefString(CommonUtills.FNATC, "0");
            String fintc = myPreference.getPrefString(CommonUtills.FINTC, "0");

            LIST_AD_DELTA = Integer.valueOf(finatc);
            LIST_INTERSTIALAD_DELTA = Integer.valueOf(fintc);
            // Because && binds tighter than ||, the shift applies for ad type 2, or for type 1
            // while the Facebook ad is loading. These are the same ad cases in which
            // createFragment calls getfragmentContent.
            adPagesDelta = NewsAppUtil.fbNativeAdisActive() && (NewsAppUtil.isAdType() == 2 || NewsAppUtil.isAdType() == 1 && NewsAppUtil.isFbAdLoading()) ? LIST_AD_DELTA : 0;
            NewsAppUtil.logError("LIST_AD_DELTA ", " " + LIST_AD_DELTA);
            NewsAppUtil.logError("LIST_INTERSTIALAD_DELTA ", " " + LIST_INTERSTIALAD_DELTA);

        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes made through the caller's
     * reference, and addAricle appends, act on the same list.
     */
    public void changeDataSet(List<UpdatedArticleTable> updatedArticleTables) {
        updatedArticleTableList = updatedArticleTables;
        notifyDataSetChanged();
        fbAdViewCount();
    }
}
