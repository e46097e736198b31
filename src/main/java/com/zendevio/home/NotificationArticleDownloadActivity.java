/*
 * Splash screen opened from a notification or share action that decides when the home screen can
 * open, refreshing the local article and category store first when needed. onCreate reads the
 * intent extras and logs push-click analytics. It then opens home at once if the pushed article is
 * already stored; otherwise NetCheck either starts the downloads or, when offline, falls back to
 * stored data. DownloadingArticlesMethod starts asynchronous Retrofit calls whose callbacks write
 * to the repository and shared preferences. The isArticlesUpdated and downloadedAllArticlesAppOpen
 * flags decide which callback calls goToHome, which posts the HomeActivity launch and finishes
 * this screen.
 */
package com.zendevio.home;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.dbhelpers.RepoArticles;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.Category;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.CategoryDetails;
import com.zendevio.pojo.Language;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.pojo.NewsCategory;
import com.zendevio.service.UpdateArticlesService;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.fcm.RegistrationIntentService;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the extras it was started with until goToHome forwards them to HomeActivity, in the intent
 * or in preferences.
 */
public class NotificationArticleDownloadActivity extends Activity {
    private Sharedpreference myPreference;
    /**
     * Loaded from preferences in onCreate and not changed afterwards. True once a full article
     * list has been stored, which moves DownloadingArticlesMethod to its incremental path and lets
     * the category callbacks open home.
     */
    private boolean downloadedAllArticlesAppOpen = false;
    private String TAG = "DownloadingArticles";
    private boolean UpdatedArtilcesAlarm = false;
    private int mCurrentVersion = 1;

    /**
     * getLatestArticles opens home only while this is still false. Setting it elsewhere therefore
     * hands the navigation to another path.
     */
    boolean isArticlesUpdated;


    /**
     * Set once category data is known to be present; its only reader is the log line in goToHome.
     */
    boolean isCategoriesReceived;


    private Handler callHomeActivityHandler;
    private Runnable callHomeActivityRunnable;
private boolean pushReceived = false;
    /**
     * Running total of alist items stored by updateArticles; showCount writes it as the updated
     * count.
     */
    private int newArticlesCount = 0;
    /**
     * Passed to getAllArticlesByDescenDateTime when choosing the article to drop. Nothing here
     * reassigns it.
     */
    private String language = "Tamil";
    /**
     * Holds the category of the last item processed in the ulist loop of updateArticles; showCount
     * checks it against selectedList.
     */
    private String categoryID;
    private boolean articlePresent;
    /**
     * Category ids split from the comma-separated MULTI_CATEGORY preference.
     */
    List<String> selectedList;
    private boolean UpdatedArticlesAPIAlarm;
    boolean isLongPressed;
    private String mArticleId;

    /**
     * LAST_DATE preference, or today's date formatted day-month-year with dashes when none is
     * stored.
     */
    public String date;
    ApiInterface apiService;
    private static int SPLASH_TIME_OUT = 10000;
    private String mShareArticleId;
    private boolean mShareClick;
    private String mShareArticleTitle;
    private String DEVICE_ID;
    Context mContext;

    public int currentPos;
    private boolean pushClick;
    public boolean navigatedToHome;
    boolean isIntroScreenCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate, so the download flag is loaded before
        // NetCheck chooses between the full and incremental paths.
        myPreference = new Sharedpreference(this);
        downloadedAllArticlesAppOpen = myPreference.getBoolean(CommonUtills.DOWNLOADED_ALL_ARTICLES_APPOPEN, false);
        this.mContext = this;
        Log.e("Time", "" + System.currentTimeMillis());
        // Only the runnable posted by goToHome sets this to true.
        navigatedToHome = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // Android device id, sent as custom dimension 1 with the push-click screen view.
        DEVICE_ID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = getIntent();
        Intent i = getIntent();

        mArticleId = intent.getStringExtra("articleId");
        mShareArticleId = i.getStringExtra("shareArticleId");
        mShareClick = i.getBooleanExtra("shareClick", false);
        mShareArticleTitle = i.getStringExtra("shareArticleTitle");
        pushClick = i.getBooleanExtra("pushClick", false);
        NewsAppUtil.logMessage("push message splash", "message received is: " + mArticleId + mShareArticleId);
        // The format pattern is the default value only; a stored string is returned as it is.
        date = myPreference.getPrefString(CommonUtills.LAST_DATE,new SimpleDateFormat("dd-MM-yyyy").format(new Date()));

        isIntroScreenCompleted = myPreference.getBoolean(CommonUtills.APP_INTRO_COMPLETED, false);

        // A single Retrofit service is shared by all three download calls, so it must exist before
        // NetCheck runs.
        apiService = RetrofitAPIClient.getClient(getApplicationContext()).create(ApiInterface.class);
        callHomeActivityHandler = new Handler();

        Typeface font = Typeface.createFromAsset(getAssets(), "splashfont.ttf");

        TextView tamil = findViewById(R.id.textView18);
        TextView Tamil = findViewById(R.id.textView19);
        tamil.setTypeface(font);
        Tamil.setTypeface(font);
        /*Get tracker.*/
        if (pushClick) {
            NewsAppUtil.logError("push click Analytics");

            NewsApp application = (NewsApp) getApplicationContext().getApplicationContext();
            Tracker mTracker = application.tracker();
            // The screen name joins the article id with Push, so id 123 gives 123-Push.
            mTracker.setScreenName(this.mArticleId + "-" + "Push");
            mTracker.setTitle("Title - " + mShareArticleTitle);
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, DEVICE_ID)
                    .build());
            Bundle bundle = new Bundle();
            bundle.putString("ArticleId", mArticleId);
            bundle.putString("ArticleTitle", mShareArticleTitle);
            NewsAppUtil.getInstance(NotificationArticleDownloadActivity.this).sendFirebaseEvent("PushClick", bundle);
            NewsAppUtil.logError("push click Analytics 1");
        }

        // Shortcut: when the pushed article is already stored, no download is needed. The id must
        // be numeric here, because Integer.valueOf throws NumberFormatException otherwise.
        if (mArticleId != null && !TextUtils.isEmpty(mArticleId)
                && Repo.getInstance(getApplicationContext()).repoArticles
                .isArticleExist(Integer.valueOf(mArticleId))) {
            isCategoriesReceived = true;
            isArticlesUpdated = true;
            goToHome();

        } else {
            NetCheck();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Online, it starts the downloads. Offline, it opens home only when both categories and
     * articles are already stored; otherwise it shows a toast and the splash screen stays with no
     * retry.
     */
    private void NetCheck() {
        callHomeActivityHandler = new Handler();
        if (NewsAppUtil.getInstance(this).isNetworkConnected()) {
            DownloadingArticlesMethod();
        } else {
            if (getCategoryCount() != 0 && getArticleCount() != 0) {
                isCategoriesReceived = true;
                isArticlesUpdated = true;
                goToHome();

            } else {
                Toast.makeText(this, getString(R.string.initial_data_connection_error_msg), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * The updated-articles and categories calls start on every run and complete in any order. The
     * full latest list is fetched on the first run, or later only when the UpdatedArticleCount
     * preference requests a reset.
     */
    private void DownloadingArticlesMethod() {
        String registrationId = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs().getString("pushEnabled", "");

        // Push registration is tried when the pushEnabled value is empty or equals set.
        if (registrationId.equals("set") || registrationId.equals("")) {
            registerForPushNotification();
        }
        updateArticles(mContext);
        getNewsCategories();
        // If articles are already stored, they count as updated, so getLatestArticles will not
        // call goToHome itself.
        if (getArticleCount() != 0) {
            isArticlesUpdated = true;
        }
        NewsAppUtil.logMessage(NotificationArticleDownloadActivity.class.getSimpleName(), "downloadedAllArticlesAppOpen" + downloadedAllArticlesAppOpen);
        if (!downloadedAllArticlesAppOpen) {
            getLatestArticles();
        } else {
            // On repeat opens the background update service is restarted before the optional
            // reset.
            onResetStartWebService();
            boolean clearAticles = myPreference.getBoolean("UpdatedArticleCount", false);
            if (clearAticles) {

                // Retrofit delivers the responses to the calls enqueued above later on the main
                // thread, so their writes land after this clear.
                Repo.getInstance(NotificationArticleDownloadActivity.this).clearAllTables();
                getLatestArticles();
                // The flag is cleared right after the refetch is queued, so the reset happens once
                // per request.
                myPreference.putBoolean("UpdatedArticleCount", false);
            }
        }
    }

    /**
     * Starts RegistrationIntentService only when no push_news_key is stored yet and the Play
     * services check passes.
     */
    private void registerForPushNotification() {
        String pushRegId = NewsAppUtil.getInstance(NotificationArticleDownloadActivity.this).getSecurePrefs().getString("push_news_key", "");
        if (pushRegId.isEmpty()) {
            if (NewsAppUtil.checkPlayServices(NotificationArticleDownloadActivity.this)) {
                Intent intent = new Intent(NotificationArticleDownloadActivity.this, RegistrationIntentService.class);
                startService(intent);
            }
        }
    }

    /**
     * Full download. Each item is serialised back to JSON with Gson so
     * UpdatedArticleTable.fromJSON can build the row, which update then stores.
     */
    private void getLatestArticles() {
        Call<NewsArticle> listCall = apiService.getLatestArticle(NewsAppUtil.getDeviceId(), BaseRequest.APP_VERSION);

        listCall.enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {

                try {
                    NewsAppUtil.logMessage(TAG, "coming in");
                    if (response.body().getBpath() != null) {
                        myPreference.setPrefString(CommonUtills.B_PATH, response.body().getBpath());
                    }
                    int newsArticleCount = 0;
                    if (response.body().getAlist() != null) {

                        RepoArticles repoArticles = Repo.getInstance(NotificationArticleDownloadActivity.this).repoArticles;
                        for (ArticleDetails article : response.body().getAlist()) {
                            String json = new Gson().toJson(
                                    article,
                                    new TypeToken<ArticleDetails>() {
                                    }.getType());
                            JSONObject jsonObject = new JSONObject(json);
                            newsArticleCount = newsArticleCount + 1;

                            UpdatedArticleTable table = new UpdatedArticleTable().fromJSON(jsonObject);

                            table.setCategoryId(article.getCategoryId());
                            table.setInsert_type("0");
                            NewsAppUtil.logMessage(TAG, " news count : " + newsArticleCount);

                            Repo.getInstance(NotificationArticleDownloadActivity.this).repoArticles.update(table);
                        }
                        // The full download counts as done only when a list arrived; an absent
                        // list leaves the next open on this same path.
                        myPreference.putBoolean(CommonUtills.DOWNLOADED_ALL_ARTICLES_APPOPEN, true);
                    }

                    // Cleared before the languages, so an entry enabled below stays enabled.
                    myPreference.putBoolean(CommonUtills.ENABLE, false);
                    if (response.body().getLanguage() != null) {
                        // Each language entry overwrites LANGUAGE_ARRAY_LIST, so only the last
                        // entry's data remains. ENABLE ends true if any entry's enable is 1.
                        for (Language language : response.body().getLanguage()) {
                            myPreference.setPrefString(CommonUtills.LANGUAGE_ARRAY_LIST, language.getData().toString());
                            if (language.getEnable() != null)
                                if (language.getEnable().equals("1"))
                                    myPreference.putBoolean(CommonUtills.ENABLE, true);

                        }

                    }
                    // Lotame ads flag, "Y" enables it
                    if (response.body().getAdsLotame() != null) {
                        if (response.body().getAdsLotame().equalsIgnoreCase("Y")) {
                            myPreference.putBoolean(CommonUtills.ADS_LOTAME, true);


                        } else {
                            myPreference.putBoolean(CommonUtills.ADS_LOTAME, false);
                        }

                    }

                    // Home opens here only when no earlier step set isArticlesUpdated, which on
                    // this path means the table was empty at start.
                    if (!isArticlesUpdated) {
                        isArticlesUpdated = true;
                        goToHome();
                    } else {
                        NewsAppUtil.logMessage("mycheck", "articles updated already.not pushing to home");

                    }
                    // Stores the number of articles in this reply, or 0 when the list was absent.
                    myPreference.setPrefString(CommonUtills.UPDATED_COUNT, "" + newsArticleCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error reply (no body) or an unreadable one counts as a failed download.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                NewsAppUtil.logError("article error ", "" + t.toString());
                t.printStackTrace();
                // Fallback: stored articles and categories still allow home to open. Unlike the
                // category failure, this path does not check downloadedAllArticlesAppOpen.
                if (getArticleCount() != 0 && getCategoryCount() != 0) {
                    goToHome();

                }
            }
        });
    }
    /**
     * Replaces the Category table with the server list: it is emptied, then refilled with one
     * insert per entry, each built through the same Gson-to-JSON round trip.
     */
    private void getNewsCategories() {
        Call<NewsCategory> call = apiService.getArticleCategory(NewsAppUtil.getDeviceId(),"category_list", BaseRequest.APP_VERSION);
        Log.e("getNewsCategories : "," URL : "+call.request().toString());
        call.enqueue(new Callback<NewsCategory>() {
            @Override
            public void onResponse(Call<NewsCategory> call, Response<NewsCategory> response) {
                try {
                    // An error reply has no body; it, like a reply without a list, counts as a
                    // failed fetch and keeps the stored categories.
                    if (response.body() == null || response.body().getClist() == null) {
                        onFailure(call, new Exception("no category list, HTTP " + response.code()));
                        return;
                    }

                    Repo.getInstance(NotificationArticleDownloadActivity.this).clearTable(Category.class);
                    for (CategoryDetails c : response.body().getClist()) {

                        String json = new Gson().toJson(
                                c,
                                new TypeToken<CategoryDetails>() {
                                }.getType());
                        JSONObject categoryDetails = new JSONObject(json);
                        Category category = new Category().fromJSON(categoryDetails);
                        Repo.getInstance(NotificationArticleDownloadActivity.this).repoCategories.insert(category);



                    }
                    isCategoriesReceived = true;
                    NewsAppUtil.logMessage("Categories table Count after categories insertion " + Repo.getInstance(NotificationArticleDownloadActivity.this).repoCategories.getCount());


                    // On a first run home is left to getLatestArticles; after a full download has
                    // been done, the category reply is what opens home.
                    if (downloadedAllArticlesAppOpen)
                        goToHome();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NewsCategory> call, Throwable t) {
                NewsAppUtil.logError("Cannot retrieve categories " + t);
                // Opens home only when data is stored and a full download happened before,
                // matching the success branch.
                if (getArticleCount() != 0 && getCategoryCount() != 0 && downloadedAllArticlesAppOpen)
                    goToHome();


            }
        });
    }

    /**
     * Incremental sync keyed by the stored update time. It fetches new (alist), changed (ulist)
     * and removed (dlist) articles plus settings strings, and applies them in that order. With an
     * empty table the time is null, no call is made, and the first fill is left to
     * getLatestArticles.
     */
    private void updateArticles(final Context contextIs) {
        isLongPressed=myPreference.getBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED,false);
        String StringArray=myPreference.getPrefString(CommonUtills.MULTI_CATEGORY);
        selectedList = new ArrayList<String>();
        if(StringArray!=null){
            // Arrays.asList returns a fixed-size list. A null preference leaves the empty
            // ArrayList in place.
            selectedList = Arrays.asList(TextUtils.split(StringArray,","));
        }
        final String lastArticleUpdatedDateTime = getLastArticleUpdatedDateTime(contextIs);
        if (lastArticleUpdatedDateTime != null) {

        Call<NewsArticle> newsArticleCall = apiService.getUpdatedPushArticles(NewsAppUtil.getDeviceId(), lastArticleUpdatedDateTime, BaseRequest.APP_VERSION);
        Log.e("newsArticleCall URL : ", "" + newsArticleCall.request().toString());
        newsArticleCall.enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {
                try {
                    NewsAppUtil.logMessage("newsArticle count : " + (response.body().getAlist() != null ? response.body().getAlist().size() : 0));

                    if (response.body().getBpath() != null) {
                        myPreference.setPrefString(CommonUtills.B_PATH, response.body().getBpath());
                    }

                    if (response.body().getAlist() != null) {

                        RepoArticles repoArticles = Repo.getInstance(NotificationArticleDownloadActivity.this).repoArticles;
                        for (ArticleDetails a : response.body().getAlist()) {

                            String json = new Gson().toJson(
                                    a,
                                    new TypeToken<ArticleDetails>() {
                                    }.getType());
                            JSONObject jsonObject = new JSONObject(json);
                            // The field is never reset here, so the count covers every alist item
                            // since the activity started.
                            newArticlesCount = newArticlesCount + 1;

                            UpdatedArticleTable article = new UpdatedArticleTable().fromJSON(jsonObject);
                                    article.setCategoryId(a.getCategoryId());
                                    article.setInsert_type("0");

                                    // keep the table at about 1000 articles by dropping the oldest one
                                    long articleCount = repoArticles.getCount();
                                    // The cap is checked before each insert. With 1001 stored
                                    // rows, one is deleted, leaving 1000, and the insert brings it
                                    // back to 1001. At 1000 there is no delete, so the count
                                    // settles at 1001.
                                    if (articleCount > 1000) {
                                        // Returns the last row of the descending-date list, which
                                        // is the oldest, or null when there is none.
                                        UpdatedArticleTable firstArticle = getFirstArticleInserted(contextIs);
                                        if (firstArticle != null)
                                            Repo.getInstance(contextIs).repoArticles.delete(firstArticle);
                                    }
                                    Repo.getInstance(contextIs).repoArticles.update(article);
                        }

                    }
                    // These settings are written without a null check, unlike the fields above and
                    // below, so the reply's value replaces the stored one as it is.
                    myPreference.setPrefString(CommonUtills.V_BEAT, response.body().getVbeat());

                    myPreference.setPrefString(CommonUtills.VBPATH, response.body().getVbpath());

                    myPreference.setPrefString(CommonUtills.AD_TYPE, response.body().getAdtype());

                    myPreference.setPrefString(CommonUtills.E_PATH, response.body().getEpath());
                    myPreference.setPrefString(CommonUtills.FNAT, response.body().getFnat());
                    myPreference.setPrefString(CommonUtills.FINT, response.body().getFint());
                    myPreference.setPrefString(CommonUtills.FNATC, response.body().getFnatc());
                    myPreference.setPrefString(CommonUtills.FINTC, response.body().getFintc());


                    Log.e("adtype : ", "" + response.body().getAdtype());


                    // Unlike getLatestArticles, ENABLE is not cleared first here, so this reply
                    // can only switch it on.
                    if (response.body().getLanguage() != null) {
                        for (Language language : response.body().getLanguage()) {
                            myPreference.setPrefString(CommonUtills.LANGUAGE_ARRAY_LIST, language.getData().toString());
                            if (language.getEnable() != null)
                                if (language.getEnable().equals("1"))
                                    myPreference.putBoolean(CommonUtills.ENABLE, true);

                        }

                    }

                    if (response.body().getAdsLotame() != null) {
                        if (response.body().getAdsLotame().equalsIgnoreCase("Y")) {
                            myPreference.putBoolean(CommonUtills.ADS_LOTAME, true);
                        } else {
                            myPreference.putBoolean(CommonUtills.ADS_LOTAME, false);
                        }

                    }



                  /*Updated list from Api*/
                    if (response.body().getUlist() != null) {

                        // Changed articles go through the same update call as new ones, and
                        // categoryID ends up holding the last item's category.
                        for (ArticleDetails a : response.body().getUlist()) {

                            String json = new Gson().toJson(
                                    a,
                                    new TypeToken<ArticleDetails>() {
                                    }.getType());
                            JSONObject jsonObject = new JSONObject(json);
                            categoryID=a.getCategoryId();
                            NewsAppUtil.logMessage("splash activity update","category id is: "+categoryID);

                            UpdatedArticleTable updatedArticle = new UpdatedArticleTable().fromJSON(jsonObject);
                            updatedArticle.setCategoryId(categoryID);
                            updatedArticle.setInsert_type("0");
                            Repo.getInstance(contextIs).repoArticles.update(updatedArticle);


                        }
                    }


                    // Deletions run last, so an id listed in both alist or ulist and dlist ends up
                    // removed.
                    if (response.body().getDlist() != null) {

                        for (ArticleDetails a : response.body().getDlist()) {
                            String json = new Gson().toJson(
                                    a,
                                    new TypeToken<ArticleDetails>() {
                                    }.getType());
                            JSONObject jsonObject = new JSONObject(json);
                            UpdatedArticleTable deleteArticle = new UpdatedArticleTable().fromJSON(jsonObject);
                            Repo.getInstance(contextIs).repoArticles.deleteArticle(deleteArticle.getArticleId());




                        }
                    }

                    if (response.body().getNormalMsg() != null) {
                        // An empty message is stored as the word empty rather than an empty
                        // string; a null message leaves the old value in place.
                        if (response.body().getNormalMsg().equals("")) {
                            myPreference.setPrefString(CommonUtills.NORMAL_MESSAGE, "empty");
                        } else {
                            myPreference.setPrefString(CommonUtills.NORMAL_MESSAGE, response.body().getNormalMsg());

                        }

                    }

                    if (response.body().getUpdateMsg() != null) {
                        if (response.body().getUpdateMsg().equals("")) {
                            myPreference.setPrefString(CommonUtills.UPDATE_MESSAGE, "empty");
                        } else {
                            myPreference.setPrefString(CommonUtills.UPDATE_MESSAGE, response.body().getUpdateMsg());

                        }

                    }


                    NewsAppUtil.logMessage("mycheck", "new articels count is: " + newArticlesCount);

                    NewsAppUtil.logMessage("UpdatedArticleTable table Count after articles insertion " + Repo.getInstance(contextIs).repoArticles.getCount());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                // Failure only logs, so navigation never waits on this call.
                NewsAppUtil.logError("Cannot retrieve articles " + t);

            }
        });
        }


    }


    private long getCategoryCount() {
        return Repo.getInstance(this).repoCategories.getCount();

    }

    private long getArticleCount() {
        return Repo.getInstance(this).repoArticles.getCount();

    }


    /**
     * Posts the HomeActivity launch 100 ms later. Each call creates a new Handler and posts its
     * own runnable.
     */
    private void goToHome() {

        callHomeActivityHandler = new Handler();
        callHomeActivityRunnable = new Runnable() {
            @Override
            public void run() {
                NewsAppUtil.logMessage("homecategory: " + String.valueOf(isCategoriesReceived) + "article_update" + String.valueOf(isArticlesUpdated));
                navigatedToHome = true;
                Intent i = new Intent(NotificationArticleDownloadActivity.this, HomeActivity.class);
                // A share open cancels the notification whose id is the share article id parsed as
                // an int, so that id must be numeric. It passes the share extras both in the
                // intent and in preferences; any other open passes only articleId.
                if (mShareClick) {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(Integer.parseInt(mShareArticleId));
                    i.putExtra("shareArticleId", mShareArticleId);
                    i.putExtra("shareClick", mShareClick);
                    i.putExtra("shareArticleTitle", mShareArticleTitle);
                    myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_ID, mShareArticleId);
                    myPreference.putBoolean(CommonUtills.SHARE_CLICK, mShareClick);
                    myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_TITLE, mShareArticleTitle);
                    NewsAppUtil.logMessage("push message shareclick", "message received is: " + mArticleId + mShareArticleId);

                } else {
                    i.putExtra("articleId", mArticleId);
                    myPreference.setPrefString(CommonUtills.ARTICLE_ID, mArticleId);
                    NewsAppUtil.logMessage("push message normal", "message received is: " + mArticleId + mShareArticleId);
                }
                // CLEAR_TOP, NEW_TASK and RESET_TASK_IF_NEEDED start HomeActivity as a fresh front
                // of the task, and finish keeps this splash screen off the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(i);
                finish();
            }
        };
        callHomeActivityHandler.postDelayed(callHomeActivityRunnable, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher home screen instead of finishing the splash screen
        // mid-download.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false here and in onPrepareOptionsMenu keeps any options menu from showing.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
    /**
     * Restarts UpdateArticlesService. If the alarm flag is set, the service is stopped and the
     * flag cleared, which makes the second check pass. Either way the service is started and the
     * flag ends true.
     */
    public void onResetStartWebService() {
        Log.d("Notification Called","Notify");

        if (myPreference.getBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM, false)) {
            Intent myIntent = new Intent(NotificationArticleDownloadActivity.this, UpdateArticlesService.class);
            stopService(myIntent);
            myPreference.putBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM,false);
        }
        if (!myPreference.getBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM, false)) {
            Intent myIntent = new Intent(NotificationArticleDownloadActivity.this, UpdateArticlesService.class);
            startService(myIntent);
            myPreference.putBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM,true);

        }
    }


    /**
     * Takes the last row in getAllArticlesByDateTime order and returns its update time. It returns
     * null on an empty table, which makes updateArticles skip its request.
     */
    private String getLastArticleUpdatedDateTime(Context context) {
        String dateTime = null;
        List<UpdatedArticleTable> allArticles = Repo.getInstance(context).repoArticles.getAllArticlesByDateTime();
        if (allArticles.size() != 0) {
            UpdatedArticleTable updatedArticleDetails = allArticles.get(allArticles.size() - 1);
            dateTime = updatedArticleDetails.getArticleUpdatedDate();
        }
        return dateTime;
    }

    /**
     * In long-press mode it stores a count of 1 and marks the genre only when categoryID is among
     * the selected ids; with selected ids 3,7 and categoryID 7 it stores 1, and with 5 it writes
     * nothing. Otherwise it stores newArticlesCount.
     */
    private void showCount() {
        if (isLongPressed) {

            Log.e("SelectedLKist", "" + selectedList.size());
            Log.e("CatgroyId", "" + categoryID);
            if (selectedList.contains(categoryID)) {
                myPreference.setPrefString(CommonUtills.UPDATED_COUNT, 1+"");
                myPreference.setPrefString(CommonUtills.MY_GENERE, "categoryIsSelected");
                Log.e("multicatgeory count", 1+"");



            }
        } else {
            myPreference.setPrefString(CommonUtills.UPDATED_COUNT, "" + newArticlesCount);

        }

    }

    /**
     * Uses the language field for the query and returns null when the list is null or empty.
     */
    private UpdatedArticleTable getFirstArticleInserted(Context context) {
        UpdatedArticleTable article = null;
        List<UpdatedArticleTable> allArticles = Repo.getInstance(context).repoArticles.getAllArticlesByDescenDateTime(language);
        if (allArticles == null || allArticles.size() == 0)
            return article;
        article = allArticles.get(allArticles.size() - 1);
        return article;
    }
}
