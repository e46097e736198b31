/*
 * Reacts to package-replaced broadcasts. It records PushStatus, restarts push registration when a
 * push key is already saved and Play services are available, and then requests the article feed
 * asynchronously only to refresh the B_PATH preference. B_PATH is used to build notification image
 * URLs. The receiver stores its context and preference wrapper in static fields. registerGCM reads
 * them, so it depends on onReceive having run at least once in the process.
 */
package com.zendevio.util.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zendevio.model.BaseRequest;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnUpdateReceiver extends BroadcastReceiver {
    /**
     * This field is static so that registerGCM can use it, and it is replaced on every broadcast.
     */
    public static Sharedpreference myPreference;
    ApiInterface apiService;
    private int mCurrentVersion = 1;
    private static final int MAX_RETRIES = 3;
    /**
     * Counts failed feed requests on this receiver instance; it starts at 0 and only grows.
     */
    private int mRetries;


    /**
     * Runs only when no push_news_key is saved and Play services are available. This is the
     * reverse of the key check in onReceive. IS_ACTIVE is set to true before the service starts,
     * and onNewToken later reads it as the push opt-in.
     */
    public static void registerGCM() {

        String key = NewsAppUtil.getInstance(mContext).getSecurePrefs().getString("push_news_key", "");
        if (!key.isEmpty() || !NewsAppUtil.checkPlayServices(mContext)) {
            return;
        }
        if (null == myPreference) {
            myPreference = new Sharedpreference(mContext);
        }
        myPreference.putBoolean(CommonUtills.IS_ACTIVE, true);
        // Start IntentService to register this application with GCM.
        Intent intent = new Intent(mContext, RegistrationIntentService.class);
        mContext.startService(intent);

    }

    /**
     * Holds the context from the latest onReceive; registerGCM uses it, so it is null until a
     * broadcast has arrived.
     */
    public static Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        myPreference = new Sharedpreference(mContext);
        try {
            mCurrentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        apiService = RetrofitAPIClient.getClient(mContext).create(ApiInterface.class);
        NewsAppUtil.getInstance(mContext).getSecurePrefs().getString("PushStatus", "");
        // Only ACTION_PACKAGE_REPLACED triggers work; any other action leaves only the field setup
        // above.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            NewsAppUtil.getInstance(mContext).getSecurePrefs().edit().putString("PushStatus", "AppVersionAPI").commit();
            String key = NewsAppUtil.getInstance(mContext).getSecurePrefs().getString("push_news_key", "");
            if (!key.isEmpty() && NewsAppUtil.checkPlayServices(mContext)) {
                // Start IntentService to register this application with GCM.
                Intent intent1 = new Intent(mContext, RegistrationIntentService.class);
                intent1.putExtra("Register", "Register GCM");
                mContext.startService(intent1);
            }
            // This runs on every package-replaced broadcast, whether or not registration was
            // restarted.
            getAllArticles(mContext);
        }
    }

    private void getAllArticles(Context context) {
        final Context mContext = context;
        // The call is enqueued, so the callbacks run after onReceive has returned.
        Call<NewsArticle> call = apiService.getAllArticle(NewsAppUtil.getDeviceId(), BaseRequest.APP_VERSION);
        call.enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {
                // A null body or a null bpath leaves the stored B_PATH unchanged.
                if (response.body() != null && response.body().getBpath() != null) {
                    myPreference.setPrefString(CommonUtills.B_PATH, response.body().getBpath());
                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                // Because the counter is compared before it is incremented, MAX_RETRIES of 3 gives
                // up to four requests in all: the first, plus retries while mRetries is 0, 1 and
                // 2.
                NewsAppUtil.logError("Cannot retrieve bpath " + t);
                // A failure issues the same request again, at most MAX_RETRIES times; after that
                // the stored B_PATH is kept.
                if (mRetries++ < MAX_RETRIES)
                    getAllArticles(mContext);
            }
        });

    }

}
