/*
 * Startup screen that decides when the app can move on to the home screen. With a network it
 * requests the category list every time, and the latest articles only until one full article
 * download has succeeded; it writes both responses to the local repository and their settings to
 * shared preferences. Without a network it goes home only when categories and articles are already
 * stored; otherwise it shows an error and a Try Again button that repeats the check. HomeActivity
 * is started only from goToHome, which posts a short delayed start and finishes this screen.
 */
package com.zendevio.home;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.fcm.RegistrationIntentService;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class DownloadingArticles extends AppCompatActivity {
    private TextView dotsy1, dotsy2, dotsy3, contents, pleaseWait;
    private LinearLayout linear;
    private String TAG = DownloadingArticles.class.getSimpleName();
    ApiInterface apiService;
    private Button tryAgain;
    private Sharedpreference myPreference;
    /**
     * Read once in onCreate. The article response later sets the preference but not this field, so
     * for this screen's life it keeps the state found at launch.
     */
    private boolean downloadedAllArticlesAppOpen = false;
    private boolean UpdatedArticlesAPIAlarm;
    private boolean UpdatedArtilcesAlarm = false;

    private Long mStartTime;
    private String mArticleId;
    private String mShareArticleId;

    private String mShareArticleTitle;
    private boolean mShareClick;

    public boolean navigatedToHome;
    public String date;
    private int mCurrentVersion = 1;
    private ImageView gyroView;
    private Handler callHomeActivityHandler;
    private Runnable callHomeActivityRunnable;
    private boolean pushReceived =false;
    /**
     * Set once categories are stored, or on the offline path; read only by the log line in
     * goToHome.
     */
    boolean isCategoriesReceived = false;
    /**
     * Guards the navigation in the article response: once true, that response stores its data
     * without calling goToHome. It is set on the offline path in NetCheck, when a stored full
     * download exists in DownloadingArticlesMethod, or by the article response itself.
     */
    boolean isArticlesUpdated = false;
    boolean isIntroScreenCompleted;

    private static int SPLASH_TIME_OUT = 10 * 1000; //in milliseconds

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        myPreference = new Sharedpreference(this);
        downloadedAllArticlesAppOpen = myPreference.getBoolean(CommonUtills.DOWNLOADED_ALL_ARTICLES_APPOPEN, false);
        mStartTime = System.currentTimeMillis();
        Log.e("Time", "" + System.currentTimeMillis());
        navigatedToHome = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_articles);


        /**Translucent status bar and full screen **/
        final int currentapiVersion = Build.VERSION.SDK_INT;
        // On KitKat and later the status bar is made translucent and the window full screen; older
        // versions only have the translucent flag cleared.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        /** Analytics Data for Downloading articles screen*/
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
        eventValue.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
        eventValue.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
        // Sends a screen-tracking event for this screen with the device id, app version and
        // current date.
        CommonUtills.webEngageInAppScreenTracking(CommonUtills.SCREEN_DOWNLOADING_ARTICLES, eventValue);

        Intent myIntent = getIntent();
        Intent shareintent = getIntent();
        // Kept until goToHome, which stores either the three share fields or this article id for
        // the next screen, chosen by shareClick.
        mArticleId = myIntent.getStringExtra("articleId");
        mShareArticleId = shareintent.getStringExtra("shareArticleId");
        mShareClick = shareintent.getBooleanExtra("shareClick", false);
        mShareArticleTitle = shareintent.getStringExtra("shareArticleTitle");


        NewsAppUtil.logMessage("push message splash", "message received is: " + mArticleId + mShareArticleId);

        apiService = RetrofitAPIClient.getClient(getApplicationContext()).create(ApiInterface.class);


        // Falls back to today's date as day-month-year when no last date is stored.
        date = myPreference.getPrefString(CommonUtills.LAST_DATE, new SimpleDateFormat("dd-MM-yyyy").format(new Date()));


        isIntroScreenCompleted = myPreference.getBoolean(CommonUtills.APP_INTRO_COMPLETED, false);

        //displaying the gyro wheel
        gyroView = findViewById(R.id.loadingImage);
        gyroView.setBackgroundResource(R.drawable.loading_animation);
        // The cast holds only because the background set on the previous line is an animation
        // list; the wheel keeps running until the screen finishes.
        AnimationDrawable loadingAnimation = (AnimationDrawable) gyroView.getBackground();
        loadingAnimation.start();


        contents = findViewById(R.id.content);
        linear = findViewById(R.id.l2);
        tryAgain = findViewById(R.id.tryAgain);
        callHomeActivityHandler = new Handler();

        // The first check runs straight away; the Try Again button repeats the same check.
        NetCheck();
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetCheck();
            }
        });
        // The asset font is loaded once and applied to both splash text views.
        Typeface font = Typeface.createFromAsset(getAssets(), "splashfont.ttf");
        TextView textView1 = findViewById(R.id.textView18);
        TextView textView2 = findViewById(R.id.textView19);


        textView1.setTypeface(font);
        textView2.setTypeface(font);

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
     * Picks one of three outcomes: online, it shows the loading layout and starts the requests;
     * offline with both tables holding rows, it goes home; otherwise it shows the error text and
     * Try Again button.
     */
    private void NetCheck() {
        callHomeActivityHandler = new Handler();
        if (NewsAppUtil.getInstance(this).isNetworkConnected()) {
            linear.setVisibility(View.VISIBLE);
            contents.setVisibility(View.GONE);
            tryAgain.setVisibility(View.GONE);
            DownloadingArticlesMethod();

        }else if(getCategoryCount() != 0 && getArticleCount() != 0){
            // No request runs on this path, so the stored rows are used as they are.
            isCategoriesReceived = isArticlesUpdated = true ;
            goToHome();
        }
        else {
            // A toast and the error views tell the user there is no initial data; Try Again calls
            // this method again.
            Toast.makeText(this, getString(R.string.initial_data_connection_error_msg), Toast.LENGTH_LONG).show();
            linear.setVisibility(View.GONE);
            contents.setVisibility(View.VISIBLE);
            tryAgain.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Order matters: the category request starts first, then isArticlesUpdated is set from the
     * stored state, and only then may the article download start.
     */
    private void DownloadingArticlesMethod() {
        //fcm register here
        String isPushEnabeled = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs().getString("pushEnabled","");
        // Registration is attempted when the stored value is "set" or missing; any other value
        // skips it.
        if(isPushEnabeled.equals("set") || isPushEnabeled.equals(""))
            registerForPushNotification();

        // Categories are requested on every connected check and replace the stored ones when they
        // arrive.
        getNewsCategories();

        // Articles stored by an earlier full download: the categories callback navigates
        if (getArticleCount()!= 0 && downloadedAllArticlesAppOpen)
        {
            isArticlesUpdated =true;
        }

        /**
         * Downloads all articles once on app open
         */
        if (!downloadedAllArticlesAppOpen) {
            Date now = new Date();
            DateFormat dateFormat = new SimpleDateFormat("E yyyy.MM.dd 'at' hh:mm:ss.SSS a zzz");
            Log.e("Datetime 1", "" + dateFormat.format(now));
            // Runs only until a full download has been stored; its response then navigates home.
            getLatestArticles();
        }
    }

    /**
     * Marks the app as active on every call, and starts the registration service only when no
     * registration key is stored and the Play Services check passes.
     */
    private void registerForPushNotification() {
        String regId = NewsAppUtil.getInstance(this).getSecurePrefs().getString("push_news_key","");
        myPreference.putBoolean(CommonUtills.IS_ACTIVE, true);
        // Check for the Play Services availability
        if (regId.isEmpty() && NewsAppUtil.checkPlayServices(this)) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Getting the latest article id
     */
    private Integer getLastUpdatedArticleId() {
        // Returns the article id of the last row in the list from getAllArticlesById, or 0 when
        // the table is empty.
        List<UpdatedArticleTable> list_articles = Repo.getInstance(this).repoArticles.getAllArticlesById();
        if (list_articles.size() != 0) {
            return list_articles.get(list_articles.size() - 1).getArticleId();
        }
        return 0;
    }

    private UpdatedArticleTable getFirstOldArticle() {
        UpdatedArticleTable firstOldArticle = null;
        // Returns the last row of the list from getAllArticlesDescenOrderById, or null when the
        // table is empty.
        List<UpdatedArticleTable> list_articles = Repo.getInstance(this).repoArticles.getAllArticlesDescenOrderById();
        if (list_articles.size() != 0) {
            return list_articles.get(list_articles.size() - 1);
        }
        return firstOldArticle;
    }

    /**
     * Together with getArticleCount, this serves as the "stored data is available" test in
     * NetCheck and both failure callbacks.
     */
    private long getCategoryCount() {
        return Repo.getInstance(this).repoCategories.getCount();

    }

    private long getArticleCount() {
        return Repo.getInstance(this).repoArticles.getCount();

    }


    /**
     * To start the Home activity
     */
    private void goToHome() {
        // Several paths may call this; each call posts its own delayed runnable on a new Handler.
        callHomeActivityHandler = new Handler();
        callHomeActivityRunnable = new Runnable() {
            @Override
            public void run() {

                NewsAppUtil.logMessage("homecategory: " + String.valueOf(isCategoriesReceived) +
                        "   article_update :  " + String.valueOf(isArticlesUpdated));
                navigatedToHome = true;
                myPreference.putBoolean(CommonUtills.IS_APP_FIRST_TIME_OPENED, true);
                Intent intent = new Intent(DownloadingArticles.this, HomeActivity.class);
                // The notification id cancelled here is the numeric value of the share article id.
                if (mShareClick) {
                    final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(Integer.parseInt(mShareArticleId));
                    intent.putExtra("shareArticleId", mShareArticleId);
                    intent.putExtra("shareClick", mShareClick);
                    intent.putExtra("shareArticleTitle", mShareArticleTitle);
                    myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_ID, mShareArticleId);
                    myPreference.putBoolean(CommonUtills.SHARE_CLICK, mShareClick);
                    myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_TITLE, mShareArticleTitle);

                    NewsAppUtil.logMessage("push message shareclick", "message received is: " + mArticleId + mShareArticleId);
                } else {
                    // Without a share click, only the article id is passed on; it may be null when
                    // the screen was opened without one.
                    intent.putExtra("articleId",mArticleId);
                    myPreference.setPrefString(CommonUtills.ARTICLE_ID,mArticleId);
                    NewsAppUtil.logMessage("push message normal","message received is: "+mArticleId + mShareArticleId);
                }
                // The next screen gets the ids through the preferences written above.
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
            }
        };
        // The 100 ms delay lets the current callback finish first, so writes after goToHome in the
        // article response, such as the updated count, happen before navigation.
        callHomeActivityHandler.postDelayed(callHomeActivityRunnable, 100);
    }

    private void getLatestArticles() {
        // The response carries the article list together with several app settings, all handled in
        // onResponse.
        apiService.getLatestArticle(NewsAppUtil.getDeviceId(), BaseRequest.APP_VERSION).enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {
                try {
                    NewsAppUtil.logMessage(TAG, "coming in");
                    // A non-2xx response gives a null body. The resulting exception lands in the
                    // catch below, which handles it as a failed request.
                    if (response.body().getBpath() != null) {
                        myPreference.setPrefString(CommonUtills.B_PATH, response.body().getBpath());
                    }
                    int articlecount = 0;
                    if (response.body().getAlist() != null){
                        RepoArticles repoArticles = Repo.getInstance(DownloadingArticles.this).repoArticles;
                        Date now = new Date();
                        DateFormat dateFormat = new SimpleDateFormat("E yyyy.MM.dd 'at' hh:mm:ss.SSS a zzz");
                        Log.e("Datetime", "" + dateFormat.format(now));
                        for (ArticleDetails articles : response.body().getAlist()) {
                            //Converting the each json object coming in response to Article Table entity using Fromjson of Article Entity
                            String articleJson = new Gson().toJson(articles, new TypeToken<ArticleDetails>() {
                            }.getType());
                            JSONObject jsonObject_news = new JSONObject(articleJson);
                            articlecount++;
                            UpdatedArticleTable updatedArticle = new UpdatedArticleTable().fromJSON(jsonObject_news);
                            updatedArticle.setCategoryId(articles.getCategoryId());
                            updatedArticle.setInsert_type("0");
                            NewsAppUtil.logMessage(TAG, " news count : " + articlecount);
                            repoArticles.update(updatedArticle);
                        }
                        Date later = new Date();
                        DateFormat dateFormat_later = new SimpleDateFormat("E yyyy.MM.dd 'at' hh:mm:ss.SSS a zzz");
                        Log.e("Datetime", "" + dateFormat_later.format(later));
                        // Only the preference is set here, not the field, so the next launch skips
                        // this download while the category callback on this screen still does not
                        // navigate.
                        myPreference.putBoolean(CommonUtills.DOWNLOADED_ALL_ARTICLES_APPOPEN, true);
                    }

                    // Cleared before the languages, so an entry enabled below stays enabled.
                    myPreference.putBoolean(CommonUtills.ENABLE,false);
                    if(response.body().getLanguage() != null){
                        for (Language languages : response.body().getLanguage()) {
                            // Each language overwrites the stored list, so the last entry in the
                            // response is the one kept.
                            myPreference.setPrefString(CommonUtills.LANGUAGE_ARRAY_LIST, languages.getData().toString());
                            if(languages.getEnable() != null)
                                if(languages.getEnable().equals("1")){
                                    myPreference.putBoolean(CommonUtills.ENABLE,true);
                                }
                        }
                    }

                   /**
                     * Enables or disables Lotame ads based on the server flag
                     */
                    if(response.body().getAdsLotame() != null){
                        // "Y" in any case enables the flag and any other value disables it; when
                        // the field is absent, the stored value is left unchanged.
                        if(response.body().getAdsLotame().equalsIgnoreCase("Y"))
                            myPreference.putBoolean(CommonUtills.ADS_LOTAME,true);
                        else
                            myPreference.putBoolean(CommonUtills.ADS_LOTAME,false);
                    }
                    // These settings are written whatever the response carries, without a null
                    // check.
                    myPreference.setPrefString(CommonUtills.V_BEAT, response.body().getVbeat());
                    myPreference.setPrefString(CommonUtills.VBPATH, response.body().getVbpath());
                    myPreference.setPrefString(CommonUtills.AD_TYPE, response.body().getAdtype());
                    myPreference.setPrefString(CommonUtills.E_PATH, response.body().getEpath());
                    myPreference.setPrefString(CommonUtills.FNAT, response.body().getFnat());
                    myPreference.setPrefString(CommonUtills.FINT, response.body().getFint());
                    myPreference.setPrefString(CommonUtills.FNATC, response.body().getFnatc());
                    myPreference.setPrefString(CommonUtills.FINTC, response.body().getFintc());

                    // Navigates unless another path has already navigated.
                    if(!isArticlesUpdated) {
                        isArticlesUpdated = true;
                        goToHome();
                    }else {
                        NewsAppUtil.logMessage("mycheck","articles updated already.not pushing to home");
                    }

                    //storing the number of articles received
                    myPreference.setPrefString(CommonUtills.UPDATED_COUNT,""+articlecount);

                } catch (Exception ex) {
                    // Every exception, including a null body or a JSON failure, is handled as a
                    // failed request.
                    ex.printStackTrace();
                    onFailure(call, ex);
                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                NewsAppUtil.logError("article error ",""+t.toString());
                t.printStackTrace();
                // On failure, goes home only when both tables already hold rows; otherwise the
                // error text and Try Again button are shown, as offline.
                if (getArticleCount() != 0 && getCategoryCount() != 0) {
                    goToHome();
                } else {
                    linear.setVisibility(View.GONE);
                    contents.setVisibility(View.VISIBLE);
                    tryAgain.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Getting the list of categories from the server
     */

    private void getNewsCategories() {
        // On the first launch this runs alongside the article download, and either callback may
        // finish first.
        apiService.getArticleCategory(NewsAppUtil.getDeviceId(), "category_list", BaseRequest.APP_VERSION).enqueue(new Callback<NewsCategory>() {
            @Override
            public void onResponse(Call<NewsCategory> call, Response<NewsCategory> response) {
                try {
                    // A non-2xx response has no body: a failed request, and the stored categories
                    // stay.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    // Cleared first, so the stored categories are replaced by this response. A
                    // failure partway through leaves only the rows inserted up to that point.
                    Repo.getInstance(DownloadingArticles.this).clearTable(Category.class);
                    for (CategoryDetails category : response.body().getClist()) {
                        /**
                         * Converting the each json object coming in response to Categories entity using Fromjson of category entity***/
                        String categoryJson = new Gson().toJson(category, new TypeToken<CategoryDetails>() {
                        }.getType());
                        JSONObject jsonObject = new JSONObject(categoryJson);
                        Category cat = new Category().fromJSON(jsonObject);
                        Repo.getInstance(DownloadingArticles.this).repoCategories.insert(cat);
                    }
                    // This counts as success only if every category in the list was inserted; an
                    // exception in the loop skips this and any navigation.
                    isCategoriesReceived =  true;
                    NewsAppUtil.logMessage("Categories table Count after categories insertion "+ Repo.getInstance(DownloadingArticles.this).repoCategories.getCount());
                    // Uses the launch-time flag: on a launch that has to download articles,
                    // navigation is left to the article response.
                    if(downloadedAllArticlesAppOpen)
                        goToHome();

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Call<NewsCategory> call, Throwable t) {
                NewsAppUtil.logError("Cannot retrieve categories " + t);
                //Falls back to the stored data when it is already available
                if (getArticleCount() != 0 && getCategoryCount() != 0 && downloadedAllArticlesAppOpen) {
                    goToHome();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen; it opens the device home screen and leaves this
        // activity in the background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //no options menu on this screen
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning false here too keeps any menu from being shown.
        return false;
    }

}
