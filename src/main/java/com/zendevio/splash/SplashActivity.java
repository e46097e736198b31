/*
 * Runs the launch flow and never picks a screen until a Firebase dynamic link lookup on the launch
 * intent finishes. onCreate marks the app as opened in Sharedpreference, stores the device's
 * ANDROID_ID, reads the share and push extras and sends app-open analytics. The completion
 * listener calls splashScreen, which posts a short delayed Runnable; that Runnable opens
 * HomeActivity when the tutorial flag is set and otherwise hands off to goToHome, which picks
 * HomeActivity or AppIntroduction by the intro flag. The article to open comes from the link's aid
 * when share_type matches CommonUtills.article, and otherwise from the share or push extras.
 */
package com.zendevio.splash;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.lotame.android.CrowdControl;
import com.zendevio.NewsApp;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.AppIntroduction;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {
    /**
     * Both fields are replaced each time splashScreen or goToHome runs, and each posts its own
     * Runnable on the main-thread Handler it creates.
     */
    private Handler callHomeActivityHandler;
    private Runnable callHomeActivityRunnable;
    private String TAG = SplashActivity.class.getSimpleName();
    private Sharedpreference myPreference;
    private boolean isTutorialComp;
    /**
     * Push article id from the launch intent's "articleId" extra; null when the extra is absent,
     * and forwarded as is.
     */
    private String mArticleId;
    private String mShareArticleId;
    private String mShareArticleTitle;
    private boolean downloadedAllArticlesAppOpen = false;
    private boolean UpdatedArtilcesAlarm = false;
    private boolean UpdatedArticlesAPIAlarm;
    private int mCurrentVersion = 1;
    private boolean pushReceived = false;
    /**
     * Read from the "shareClick" extra, false when absent; when true, both navigation paths take
     * the share branch.
     */
    private boolean mShareClick;
    /**
     * Created in onCreate and used later by collectAndSendSomethingInteresting on the LotomeTask
     * background thread.
     */
    private CrowdControl ccHttps;
    private static final int CLIENT_ID = 9638;
    /**
     * Holds Settings.Secure.ANDROID_ID; the same value is saved with setDeviceId, so the
     * preference and this field agree once onCreate has run.
     */
    String deviceid = "";

    /**
     * These stay "" when no link data arrives, but become null when the link lacks a query
     * parameter, because getQueryParameter returns null then; the navigation checks test for both.
     */
    String param1 = "";    // for deeplink param
    String source = "";
    String shareType = "";
    String deeplinkpath = "";

    /** Duration of wait **/
    private static final int TIMEOUT_MILLIS = 5000;

    public String date;
    /**
     * Set true by whichever Runnable runs, just before it starts the next activity.
     */
    public boolean navigatedToHome;
    /**
     * Only logged by the navigation Runnables in this class.
     */
    boolean isArticlesUpdated;
    boolean isCategoriesReceived;
    boolean isIntroScreenCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = new Sharedpreference(this);
        downloadedAllArticlesAppOpen = myPreference.getBoolean(CommonUtills.DOWNLOADED_ALL_ARTICLES_APPOPEN);
        Log.e("Time", "" + System.currentTimeMillis());
        navigatedToHome = false;
        // Client over HTTPS with the fixed client id; segments sent later go through this
        // instance.
        ccHttps = new CrowdControl(this, CLIENT_ID, CrowdControl.Protocol.HTTPS);

        // Open flags are raised on every launch, and IS_FROM_USER_ACT is cleared so it starts
        // false each time.
        myPreference.putBoolean(CommonUtills.IS_APP_OPENED, true);
        myPreference.putBoolean(CommonUtills.IS_APP_OPENED_TWO, true);
        myPreference.putBoolean(CommonUtills.IS_FROM_USER_ACT, false);

        deviceid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        myPreference.setDeviceId(deviceid);
        Log.e("Device Id : ", "" + deviceid);
        // Both names refer to the same launch intent; the extras are read once here and kept in
        // fields for the Runnables.
        Intent notificationIntent = getIntent();
        Intent shareNotificationIntent = getIntent();
        mArticleId = notificationIntent.getStringExtra("articleId");
        mShareArticleId = shareNotificationIntent.getStringExtra("shareArticleId");
        mShareClick = shareNotificationIntent.getBooleanExtra("shareClick", false);
        mShareArticleTitle = shareNotificationIntent.getStringExtra("shareArticleTitle");
        Log.v(TAG, "pushNotificationIntent : " + mArticleId);
        NewsAppUtil.logMessage("push message splash", "message received is: " + mArticleId + mShareArticleId);
        // Falls back to today's date in day-month-year form with dashes when LAST_DATE has never
        // been stored.
        date = myPreference.getPrefString(CommonUtills.LAST_DATE, new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        isIntroScreenCompleted = myPreference.getBoolean(CommonUtills.APP_INTRO_COMPLETED);
        isTutorialComp = myPreference.getBoolean(CommonUtills.TUTORIAL_COMPLETED);

        // Replaced by a new Handler when splashScreen runs.
        callHomeActivityHandler = new Handler();

        // The success and failure listeners are bound to this activity, so they are dropped if the
        // activity stops before the lookup completes; the completion listener is not.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        // dl is the link Firebase resolved; it stays null when the lookup found no
                        // pending link.
                        Uri dl = null;

                        if (data != null) {
                            dl = data.getLink();
                        }
                        Intent intent = getIntent();
                        // Link fields are parsed only when the launch intent carries a data URI;
                        // with no URI they keep their "" defaults.
                        if (intent.getData() != null) {
                            Uri deepLink = intent.getData();

                            // Extract deep link.
                            if (dl != null) {
                                if (!TextUtils.isEmpty(dl.toString())) {
                                    if (deepLink != null) {
                                        // When the resolved link differs from the raw URI
                                        // (compared as strings, ignoring case), the resolved link
                                        // is used; when they match, the raw URI is kept, which is
                                        // the same address.
                                        if (!deepLink.toString().equalsIgnoreCase(dl.toString())) {
                                            deepLink = dl;
                                        }
                                    } else {
                                        deepLink = dl;
                                    }
                                }
                            }
                            deeplinkpath = deepLink.getPath();
                            Log.e("Deeplink URL : ", "" + deepLink.toString());
                            Log.e("Deeplink utmsource : ", "" + deepLink.getQueryParameter("utmsource"));
                            Log.e("Deeplink utmmedium : ", "" + deepLink.getQueryParameter("utmmedium"));
                            Log.e("Deeplink utmcampaign : ", "" + deepLink.getQueryParameter("utmcampaign"));
                            // For example, a link ending in ?aid=123&share_type=X sets param1 to
                            // "123" and shareType to "X".
                            param1 = deepLink.getQueryParameter("aid");
                            source = deepLink.getQueryParameter("source");
                            shareType = deepLink.getQueryParameter("share_type");
                            deepLink.getQueryParameter("utmsource");
                            deepLink.getQueryParameter("utmmedium");
                            deepLink.getQueryParameter("utmcampaign");
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                })
                // Navigation waits for the lookup, so the link's values above are set by then.
                .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(Task<PendingDynamicLinkData> task) {
                        splashScreen();
                    }
                });

        // Runs at once and does not wait for the link lookup, so the app-open events go out before
        // navigation.
        triggerEvents();

        // userid and deviceid both carry the stored device id.
        NewsApp.getFirebaseInstance().setUserProperty("userid", myPreference.getDeviceId());
        NewsApp.getFirebaseInstance().setUserProperty("deviceid", myPreference.getDeviceId());
        NewsApp.getFirebaseInstance().setUserProperty("appversion", NewsApp.tfn_Versionname);
        NewsApp.getFirebaseInstance().setUserProperty("versioncode", "" + NewsApp.versionCode);
        NewsApp.getFirebaseInstance().setUserProperty("devicename", NewsApp.devicename);

    }

    /**
     * Called once, from the completion listener, so the link fields are final when its Runnable
     * reads them.
     */
    private void splashScreen() {
        callHomeActivityHandler = new Handler();
        callHomeActivityRunnable = new Runnable() {
            public void run() {
                NewsAppUtil.logMessage("homecategory: " + String.valueOf(isCategoriesReceived) + "article_update" + String.valueOf(isArticlesUpdated));
                navigatedToHome = true;
                // Defaults to true, so the Lotame call runs unless the preference was stored as
                // false.
                Boolean isAdsLotomeEnabled = myPreference.getBoolean(CommonUtills.ADS_LOTAME, true);
                if (isAdsLotomeEnabled) {
                    // Runs off the main thread; the string becomes the "seg" value in
                    // collectAndSendSomethingInteresting.
                    new LotomeTask().execute("Android: AppOpen");
                }

                if (isTutorialComp) {
                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    // The deep link wins only with a non-empty aid and a share_type equal,
                    // ignoring case, to CommonUtills.article; in that case the share and push
                    // extras are not forwarded.
                    if (param1 != null && !TextUtils.isEmpty(param1) && shareType != null && !TextUtils.isEmpty(shareType)
                            && shareType.equalsIgnoreCase(CommonUtills.article)) {
                        i.putExtra("articleId", param1);
                    } else {
                        if (mShareClick) {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Expects mShareArticleId to be a decimal string that is also the
                            // notification id, so "4521" cancels notification 4521.
                            notificationManager.cancel(Integer.parseInt(mShareArticleId));
                            i.putExtra("shareArticleId", mShareArticleId);
                            i.putExtra("shareClick", mShareClick);
                            i.putExtra("shareArticleTitle", mShareArticleTitle);
                            NewsAppUtil.logMessage("push message shareclick", "message received is: " + mArticleId + mShareArticleId);
                            // The share values are also kept in preferences, so the next screen
                            // can read them without the intent.
                            myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_ID, mShareArticleId);
                            myPreference.putBoolean(CommonUtills.SHARE_CLICK, mShareClick);
                            myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_TITLE, mShareArticleTitle);
                        } else {
                            // Push article id, possibly null, is forwarded and also stored under
                            // ARTICLE_ID.
                            i.putExtra("articleId", mArticleId);
                            myPreference.setPrefString(CommonUtills.ARTICLE_ID, mArticleId);
                            NewsAppUtil.logMessage("push message normal", "message received is: " + mArticleId + mShareArticleId);
                        }
                    }
                    startActivity(i);
                    // Finishing removes the splash from the back stack, so Back does not return
                    // here.
                    finish();
                } else {
                    // goToHome posts a second Runnable with the same delay, so this path waits two
                    // delays, about 20 ms.
                    goToHome();
                }
            }
        };
        // The delay is TIMEOUT_MILLIS / 500, which is 5000 / 500 = 10 ms, not five seconds. This
        // runs once the dynamic link lookup has completed, so param1 and shareType are set.
        callHomeActivityHandler.postDelayed(callHomeActivityRunnable,TIMEOUT_MILLIS / 500);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Returns the article id of the last element of getAllArticlesById, or 0 when that list is
     * empty.
     */
    private Integer getLastUpdatedArticleId() {
        int lastUpdatedId;
        List<UpdatedArticleTable> allArticles = Repo.getInstance(this).repoArticles.getAllArticlesById();
        if (allArticles.size() != 0) {
            UpdatedArticleTable lastArticle = allArticles.get(allArticles.size() - 1);
            lastUpdatedId = lastArticle.getArticleId();
        } else {
            lastUpdatedId = 0;
        }
        return lastUpdatedId;
    }

    /**
     * Returns the last element of the descending-by-id list, which is the entry with the lowest
     * id, or null when there are none.
     */
    private UpdatedArticleTable getFirstOldArticle() {
        UpdatedArticleTable fristOldArticle = null;
        List<UpdatedArticleTable> allArticles = Repo.getInstance(this).repoArticles.getAllArticlesDescenOrderById();
        if (allArticles.size() != 0) {
            fristOldArticle = allArticles.get(allArticles.size() - 1);
        }
        return fristOldArticle;
    }

    /**
     * Unlike splashScreen's Runnable, this one sends no Lotame segment and saves no share or
     * article values to preferences.
     */
    private void goToHome() {

        callHomeActivityHandler = new Handler();
        callHomeActivityRunnable = new Runnable() {
            public void run() {
                NewsAppUtil.logMessage("homecategory: " +
                        String.valueOf(isCategoriesReceived) + "article_update" + String.valueOf(isArticlesUpdated));
                navigatedToHome = true;

                NewsAppUtil.logMessage("Splash", "isIntroScreenCompleted" + isIntroScreenCompleted);
                if (isIntroScreenCompleted) {
                    Log.e(SplashActivity.class.getSimpleName(), " homeactivity");
                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    // The deep link's articleId is set first, so a share click can still add its
                    // own extras beside it.
                    if (param1 != null && !TextUtils.isEmpty(param1) && shareType != null && !TextUtils.isEmpty(shareType)) {
                        if (shareType.equalsIgnoreCase(CommonUtills.article)) {
                            i.putExtra("articleId", param1);
                        }
                    }

                    // A share click adds the share extras and does not touch the articleId slot,
                    // so a deep link articleId put above is kept beside them.
                    if (mShareClick) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(Integer.parseInt(mShareArticleId));
                        i.putExtra("shareArticleId", mShareArticleId);
                        i.putExtra("shareClick", mShareClick);
                        i.putExtra("shareArticleTitle", mShareArticleTitle);
                        NewsAppUtil.logMessage("push message shareclick", "message received is: " + mArticleId + mShareArticleId);

                    } else if (!i.hasExtra("articleId")) {
                        // A deep link articleId put above takes precedence, as in splashScreen.
                        i.putExtra("articleId", mArticleId);
                        NewsAppUtil.logMessage("push message normal", "message received is: " + mArticleId + mShareArticleId);
                    }
                    startActivity(i);
                    finish();
                } else {
                    Log.e(SplashActivity.class.getSimpleName(), " appintroduction");
                    // The intro screen gets only the push article id; deep link values are not
                    // passed on this path.
                    Intent i = new Intent(SplashActivity.this, AppIntroduction.class);
                    i.putExtra("articleId", mArticleId);
                    i.putExtra("multiCategoryIntro", true);
                    // setFlags replaces all earlier flags, and addFlags then adds to them; with
                    // NO_HISTORY the intro is not kept on the back stack once it is left.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(i);
                    finish();
                }
            }
        };
        callHomeActivityHandler.postDelayed(callHomeActivityRunnable,TIMEOUT_MILLIS / 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Async Lotame Task class source code
     **/

    public class LotomeTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only params[0] is used; an IOException is printed and swallowed, and the task returns
         * null either way.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {
                collectAndSendSomethingInteresting(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * The segment is always added with the "seg" key, but bcp is called only when the client
     * reports it is initialized; otherwise nothing is sent in this call.
     */
    public void collectAndSendSomethingInteresting(String screennamelotame) throws IOException {
        ccHttps.add("seg", screennamelotame);
        Log.e(SplashActivity.class.getSimpleName(), "Lotome : " + ccHttps.isInitialized());
        if (ccHttps.isInitialized()) {
            Log.e(SplashActivity.class.getSimpleName(), "Lotome : " + screennamelotame);
            ccHttps.bcp();
        }

    }

    /**
     * Webengage Events
     */

    private void triggerEvents() {

        // Any exception from the event helpers is caught and printed, so onCreate goes on to set
        // user properties and navigate.
        try {

            //Webengage events

            //AppOpened
            Map<String, Object> storyDataAppOpen = new HashMap<>();
            // The first map records a screen view named "SplashScreen" and carries no status.
            storyDataAppOpen.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            storyDataAppOpen.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            storyDataAppOpen.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            CommonUtills.webEngageInAppScreenTracking("SplashScreen", storyDataAppOpen);

            // The second map repeats those values and adds status EVENT_OPENED, and it is sent as
            // the APP_OPEN event.
            Map<String, Object> storyDataAppOpen1 = new HashMap<>();
            storyDataAppOpen1.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            storyDataAppOpen1.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            storyDataAppOpen1.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            storyDataAppOpen1.put(CommonUtills.EVENT_STATUS, CommonUtills.EVENT_OPENED);
            CommonUtills.sendWebEngageEvents(CommonUtills.APP_OPEN, storyDataAppOpen1);

            //Firebase Events
            Bundle bundleAppOpen = new Bundle();
            // The Firebase bundle uses the deviceid field rather than the preference; both hold
            // the same value because onCreate stores it before calling this method.
            bundleAppOpen.putString(CommonUtills.EVENT_DEVICE_ID, deviceid);
            bundleAppOpen.putString(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            bundleAppOpen.putString(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            bundleAppOpen.putString(CommonUtills.EVENT_STATUS, CommonUtills.EVENT_OPENED);
            NewsAppUtil.getInstance(this).sendFirebaseEvent(CommonUtills.APP_OPEN, bundleAppOpen);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
