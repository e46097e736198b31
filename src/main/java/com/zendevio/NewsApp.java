/*
 * Sets up process-wide state when the application process starts: static device and version
 * details, analytics trackers, a device id kept in shared preferences, the article database access
 * object, and the engagement SDK's activity callbacks. A second path asks the server for article
 * changes made after the last locally stored update date. It applies the added, updated and
 * deleted lists to the local article table, stores server-supplied settings in preferences, and
 * then moves the home pager to a requested article. That path works through static fields of
 * HomeActivity and HomeContentFragment, so those screens must already exist when the response
 * arrives. Small static helpers format the device name and turn null-like strings into empty ones.
 */
package com.zendevio;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.dbhelpers.RepoArticles;
import com.zendevio.home.HomeActivity;
import com.zendevio.home.HomeContentFragment;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsApp extends Application {

    String TAG = NewsApp.class.getSimpleName();



    /**
     * Manufacturer and model with every whitespace character removed, set in onCreate; for
     * manufacturer "acme" and model "Z1 Plus", getDeviceName gives "Acme Z1 Plus", stored here as
     * "AcmeZ1Plus".
     */
    public static   String devicename;


    /**
     * Holds the Android OS release string, not the app's version; versionName below is the app's
     * version from the package manager.
     */
    public static String versionname;
    /**
     * Set to fixed literals in onCreate rather than read from the package, so they must be edited
     * by hand to stay in step with the build.
     */
    public static String tfn_Versionname;
    public static String appname, versionName;
    public static int versionCode;






    /**
     * Static so the accessors below can reach them anywhere; both are null until onCreate has run.
     */
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    /**
     * License key given to the engagement SDK config builder in onCreate.
     */
    private static final String WEBENGAGE_LICENSE_CODE = "YOUR_WEBENGAGE_LICENSE_CODE";


    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }


    ApiInterface apiService;
    private Sharedpreference myPreference;
    /**
     * Copy of the stored alarm flag, read in onCreate; false when the preference has never been
     * written.
     */
    private boolean UpdatedArticlesAPIAlarm = false;
    public boolean navigatedToHome;
    private Handler callHomeActivityHandler;
    private Runnable callHomeActivityRunnable;
    /**
     * Overwritten for each entry of the updated list, so after that loop it holds the category of
     * the last entry.
     */
    private String categoryID;
    /**
     * Set to true by findArticlePosition when an id matches, and read by goToHome to choose
     * between moving the pager and showing a toast.
     */
    private boolean articlePresent;







    /**
     * Handler that _unCaughtExceptionHandler passes the exception to as its last statement.
     */
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler;




    /**
     * Android ID read in onCreate; stays empty if that lookup throws.
     */
    public String deviceid = "";


private  static FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Both accessors return the same static instance, which is null before onCreate obtains it.
     */
    public static FirebaseAnalytics initFireBaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public static FirebaseAnalytics getFirebaseInstance() {
        return mFirebaseAnalytics;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before onCreate, so that classes in the secondary dex files are found when it runs.
        MultiDex.install(this);
    }

    /**
     * Order matters here: preferences are created first because the device id is stored and read
     * back through them, and the Firebase instance is obtained before the user properties are set
     * on it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        myPreference  = new Sharedpreference(this);

        analytics = GoogleAnalytics.getInstance(this);
        // Use the app's tracking id here.
        tracker = analytics.newTracker("UA-00000000-0");
        // Provide unhandled exceptions reports. Do that first after creating the tracker
        tracker.enableExceptionReporting(true);
        // Enable Remarketing, Demographics & Interests reports
        tracker.enableAdvertisingIdCollection(true);
        // Enable automatic activity tracking
        tracker.enableAutoActivityTracking(true);


        // Same literal as tfn_Versionname, reported to Google Analytics as the app version.
        tracker.setAppVersion("3.3.1");
        devicename = getDeviceName().replaceAll("\\s+", "");
        versionname = Build.VERSION.RELEASE;




        appname = getResources().getString(R.string.app_name);
        versionCode = 62;
        tfn_Versionname = "3.3.1";


        try {
            // A failure here is caught so startup continues, leaving deviceid empty and nothing
            // stored.
            deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e("deviceid", " 3" + deviceid);
            myPreference.setDeviceId(deviceid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** Obtain the FirebaseAnalytics instance. */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        UpdatedArticlesAPIAlarm = myPreference.getBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM, false);



        int verCode = 0;
        PackageInfo pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            verCode = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        versionName = pInfo.versionName;
        // Shared with the request layer; updateArticles sends this value as the app version.
        BaseRequest.APP_VERSION = pInfo.versionName;

        // User properties are set only when a non-empty id is stored; the same id serves as both
        // userid and deviceid.
        if (myPreference.getDeviceId() != null && !myPreference.getDeviceId().isEmpty()) {
            getFirebaseInstance().setUserProperty("userid", myPreference.getDeviceId());
            getFirebaseInstance().setUserProperty("deviceid", myPreference.getDeviceId());
            getFirebaseInstance().setUserProperty("devicename", devicename);
        }

        // Builds the DAO before the SDK callbacks are registered or any article code uses Repo.
        initDefaultConfigurations();

        // Debug mode is on, the launcher icon serves as both push icons, and the accent color is
        // red parsed from hex.
        WebEngageConfig config = new WebEngageConfig.Builder()
                .setWebEngageKey(WEBENGAGE_LICENSE_CODE) // Provide your WebEngage License Code here
                .setDebugMode(true)
                .setPushSmallIcon(R.drawable.ic_launcher)
                .setPushLargeIcon(R.drawable.ic_launcher)
                .setPushAccentColor(Color.parseColor("#ff0000"))
                .build();

        // Pass the WebEngageConfig object
        registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this, config));

        CommonUtills.saveUserInfoInWebEngage(getApplicationContext());




        try{
            // Falls back to an empty id when none is stored; the try keeps a failure here from
            // aborting onCreate.
            FirebaseCrashlytics.getInstance().setUserId(myPreference.getDeviceId() != null ?myPreference.getDeviceId(): "");

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Turns the crash's stack trace into a string, logs it, writes it to Logs/trace.txt on
     * external storage, and then ends the process with exit status 2.
     */
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    long unixTime = System.currentTimeMillis() / 1000L;


                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    // Printing through a PrintWriter over a StringWriter captures the full trace,
                    // including any cause chain, as one string.
                    ex.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string
                    Log.e("NewsApp", "Log " + sStackTrace);
                    pw.close();


                    // FileWriter is opened without the append flag, so each crash replaces the
                    // previous trace.txt instead of adding to it.
                    generateNoteOnSD(getApplicationContext(), "trace.txt", sStackTrace);

                    System.exit(2); // kill off the crashed app
                    uncaughtExceptionHandler.uncaughtException(thread, ex);
                }
            };
    /**
     * Creates the Logs directory under the external storage root if it is missing, then writes
     * sBody as the whole file content; any I/O error is printed and swallowed.
     */
    public void generateNoteOnSD(Context context, String sFileName, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Logs");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns logging on for NewsAppUtil and builds the DAO on the Repo singleton.
     */
    private void initDefaultConfigurations() {
        NewsAppUtil.logSwitch = true;
        Repo.getInstance(this).buildDao();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NewsAppUtil.logMessage("backed", "onTerminate");
    }




    /**
     * Asks the server for articles changed after the last stored update date. On a response, the
     * added list is inserted and then updated, the updated list is updated, and the deleted list
     * is removed by id. Server settings are stored, and then goToHome moves the pager to
     * articleId. On failure the error is only logged.
     */
    private void updateArticles(Context contextIs, String articleId) {
        apiService = RetrofitAPIClient.getClient(getApplicationContext()).create(ApiInterface.class);

        String updatedArticleCreatedDate = getLastArticleUpdatedDateTime(contextIs);
        // An empty local table gives null here, so no request is made and no navigation happens.
        if (updatedArticleCreatedDate != null) {
            final Call<NewsArticle> newsArticleCall = apiService.getUpdatedPushArticles(NewsAppUtil.getDeviceId(), updatedArticleCreatedDate, BaseRequest.APP_VERSION);
            Log.e("newsArticleCall URL : ", "" + newsArticleCall.request().toString());
            newsArticleCall.enqueue(new Callback<NewsArticle>() {
                @Override
                public void onResponse(Call<NewsArticle> call, final Response<NewsArticle> response) {
                    try {
                        UpdatedArticleTable table_Updated_Articles;
                        NewsAppUtil.logMessage("newsArticle count : " + (response.body().getAlist() != null ? response.body().getAlist().size() : 0));
                        if (response.body().getBpath() != null) {
                            // B_PATH is overwritten only when the response carries a value; the
                            // eight settings below are written without a null check.
                            myPreference.setPrefString(CommonUtills.B_PATH, response.body().getBpath());
                        }

                        if (response.body().getAlist() != null) {
                            for (ArticleDetails articleDetails : response.body().getAlist()) {
                                // Each ArticleDetails is serialized with Gson and reparsed as a
                                // JSONObject, because UpdatedArticleTable.fromJSON reads from a
                                // JSONObject.
                                String str = new Gson().toJson(articleDetails, new TypeToken<ArticleDetails>() {
                                }.getType());
                                JSONObject jsonObj = new JSONObject(str);

                                table_Updated_Articles = new UpdatedArticleTable().fromJSON(jsonObj);
                                // The category id is copied directly from the details object, and
                                // insert_type is set to "0" for every stored row.
                                table_Updated_Articles.setCategoryId(articleDetails.getCategoryId());
                                table_Updated_Articles.setInsert_type("0");
                                Repo.getInstance(contextIs).repoArticles.insert(table_Updated_Articles);
                                Repo.getInstance(contextIs).repoArticles.update(table_Updated_Articles);
                            }
                        }

                        myPreference.setPrefString(CommonUtills.V_BEAT, response.body().getVbeat());
                        myPreference.setPrefString(CommonUtills.VBPATH, response.body().getVbpath());
                        myPreference.setPrefString(CommonUtills.AD_TYPE, response.body().getAdtype());
                        myPreference.setPrefString(CommonUtills.E_PATH,response.body().getEpath());
                        myPreference.setPrefString(CommonUtills.FNAT, response.body().getFnat());
                        myPreference.setPrefString(CommonUtills.FINT, response.body().getFint());
                        myPreference.setPrefString(CommonUtills.FNATC, response.body().getFnatc());
                        myPreference.setPrefString(CommonUtills.FINTC, response.body().getFintc());
                        Log.e("adtype : ",response.body().getAdtype());
                        if (response.body().getUlist() != null) {
                            for (ArticleDetails articleDetails : response.body().getUlist()) {
                                String str = new Gson().toJson(articleDetails, new TypeToken<ArticleDetails>() {
                                }.getType());
                                JSONObject jsonObj = new JSONObject(str);

                                categoryID = articleDetails.getCategoryId();

                                NewsAppUtil.logMessage("splash activity update", "category id is: " + categoryID);

                                table_Updated_Articles = new UpdatedArticleTable().fromJSON(jsonObj);
                                table_Updated_Articles.setCategoryId(categoryID);
                                table_Updated_Articles.setInsert_type("0");
                                // Entries in the updated list are only passed to update, never
                                // inserted.
                                Repo.getInstance(contextIs).repoArticles.update(table_Updated_Articles);
                            }
                        }
                        if (response.body().getDlist() != null) {
                            for (ArticleDetails articleDetails : response.body().getDlist()) {
                                String str = new Gson().toJson(articleDetails, new TypeToken<ArticleDetails>() {
                                }.getType());
                                JSONObject jsonObj = new JSONObject(str);

                                // Delete each listed article from the local table.
                                table_Updated_Articles = new UpdatedArticleTable().fromJSON(jsonObj);
                                // Only the article id taken from the parsed row is used for the
                                // delete.
                                Repo.getInstance(contextIs).repoArticles.deleteArticle(table_Updated_Articles.getArticleId());
                            }
                        }

                        NewsAppUtil.logMessage("UpdatedArticleTable table Count after articles insertion " + Repo.getInstance(contextIs).repoArticles.getCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch, so navigation runs even when a JSONException
                    // stopped processing part way through the lists.
                    goToHome(articleId);

                }

                @Override
                public void onFailure(Call<NewsArticle> call, Throwable t) {
                    // Log error here since request failed
                    NewsAppUtil.logError("Cannot retrieve articles " + t);

                }
            });
        }

    }

    /**
     * Returns the update date of the last row that getAllArticlesByDateTime returns, or null when
     * that list is empty.
     */
    private String getLastArticleUpdatedDateTime(Context context) {

        String updatedDateTime = null;
        RepoArticles repoArticles = Repo.getInstance(context).repoArticles;
        List<UpdatedArticleTable> articles = repoArticles.getAllArticlesByDateTime();
        if (articles.size() != 0) {
            updatedDateTime = articles.get(articles.size() - 1).getArticleUpdatedDate();
        }
        return updatedDateTime;
    }

    /**
     * Hides the refresh progress bar and then moves the pager through static fields, which are
     * dereferenced without checks. It is reached from the Retrofit callback, which Android
     * delivers on the main thread, as these view calls and the Toast require.
     */
    private void goToHome(String articleId) {

        HomeContentFragment.progressBarRefreshOldArticle.setVisibility(View.INVISIBLE);

        int finalPosition = findArticlePosition(articleId);
        if (articlePresent) {
            HomeActivity.vpPager.setCurrentItem(finalPosition);
            // Called after setCurrentItem so the adapter redraws its pages.
            HomeActivity.vpPager.getAdapter().notifyDataSetChanged();
        } else {
            Toast.makeText(getApplicationContext(), "Article is not available", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Scans the pager adapter's list and compares articleId with each int id in its string form;
     * the loop does not break, so the last match wins. For articleId "42" and ids [10, 42, 7], i =
     * 1 matches, giving position 1. With no match the result is 0 and articlePresent is left as it
     * was.
     */
    private int findArticlePosition(String articleId) {
        List<UpdatedArticleTable> updatedArticleTableList = HomeActivity.adapterViewPager.updatedArticleTableList;
        int finalPosition = 0;
        NewsAppUtil.logMessage("push message", "parsed received id is: " + articleId  + "art0");

        for (int i = 0; i < updatedArticleTableList.size(); i++) {
            int id = HomeActivity.adapterViewPager.updatedArticleTableList.get(i).getArticleId();
            NewsAppUtil.logMessage("push message", "parsed updatedArticleTable id is0: " + id);
            NewsAppUtil.logMessage("push message", "parsed received id is1: " + articleId );
            if (articleId.equals("" + id)) {
                NewsAppUtil.logMessage("push message", "parsed updatedArticleTable id is after20: " + id);
                NewsAppUtil.logMessage("push message", "parsed received id is2: " + articleId );
                finalPosition = i;
                articlePresent = true;
            }
        }
        // Written even when nothing matched, so HomeActivity.currentPos becomes 0 in that case.
        HomeActivity.currentPos = finalPosition;
        NewsAppUtil.logMessage("push message", "current position is23: " + HomeActivity.currentPos);

        return HomeActivity.currentPos;
    }

    /**
     * The manufacturer is left out when the model already starts with it, so it does not appear
     * twice. The startsWith check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start of the string and the first letter after each
     * whitespace. Non-letters do not use up that flag, and other letters keep their case, so
     * "hello 2world" becomes "Hello 2World". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Maps null and the literal "null" in any letter case to an empty string, so "NULL" gives ""
     * and any other value is returned as is.
     */
    public static String removeNull(String value) {
        if (value == null)
            return "";
        else if (value.equalsIgnoreCase("null"))
            return "";
        else
            return value;
    }





    }
