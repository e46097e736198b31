/*
 * Keeps the local article table in step with the server while the service runs. A Handler runnable
 * polls every HITTING_TIME milliseconds, starting at once in onCreate, and calls updateArticles
 * only when Wi-Fi or mobile data is connected. Each poll sends the updated date of the last row
 * from getAllArticlesByDateTime. New articles from the response are stored by a background
 * AsyncTask that trims the oldest row past 1000 rows, while updated and deleted articles and
 * server settings are handled in the main callback. showCount then flags a selected category or
 * stores and broadcasts the new-article count, and onDestroy removes the pending runnable, which
 * stops polling.
 */
package com.zendevio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.dbhelpers.RepoArticles;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.Language;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateArticlesService extends Service {

    private String TAG = "UpdatedArticles";
    public Context mContext;
    ApiInterface apiService;
    private Sharedpreference myPreference;
    private String lastUpdatedDateTime;
    /**
     * Language passed to getAllArticlesByDescenDateTime when picking the oldest row to drop during
     * trimming.
     */
    private String language = "Tamil";
    /**
     * Articles stored by the current poll's AsyncTask; reset to 0 in onResponse and read by
     * showCount, which only stores and broadcasts it when it is above 0.
     */
    private int newArticlesCount = 0;
    private boolean isGreaterThan200 = false;
    /**
     * Category of the last article in the latest ulist; set only in that loop and compared by
     * showCount against selectedList, so it can still hold a value from an earlier poll.
     */
    private String categoryID;
    /**
     * isLongPressed and selectedList are reread from preferences at the start of each poll and
     * decide which branch of showCount runs.
     */
    private Boolean isLongPressed;
    private List<String> selectedList;

    /**
     * Polling interval in milliseconds: 30000 gives one poll every 30 seconds while the service
     * lives.
     */
    private static int HITTING_TIME = 30000;

    Handler updateArticleHandler;
    Runnable updateArticleRunnable;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        myPreference = new Sharedpreference(mContext);
        apiService = RetrofitAPIClient.getClient(mContext).create(ApiInterface.class);
        updateArticleHandler = new Handler();
        updateArticleRunnable = new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A poll runs only when Wi-Fi or mobile data is connected.
                if ((cm != null) && ((cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED))) {
                    updateArticles(mContext);
                    Log.d("UpdateArticlesService ", "ServiceIsOnBoard");
                }
                // Posted whether or not the network check passed, so an offline device keeps
                // checking every 30 seconds until onDestroy removes it.
                updateArticleHandler.postDelayed(updateArticleRunnable, HITTING_TIME);
            }
        };
        // The first poll runs synchronously on the main thread during onCreate; later ones come
        // from the handler queue.
        updateArticleRunnable.run();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so there is no binder for clients; the service works through onCreate and
        // onDestroy alone.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateArticleHandler != null) {
            // Without this the runnable would keep rescheduling itself after the service is
            // destroyed.
            updateArticleHandler.removeCallbacks(updateArticleRunnable);
        }
    }

    /**
     * Reads the selection state, then sends one request with the device id, last updated date and
     * app version; all response handling runs later in the enqueued callback.
     */
    private void updateArticles(final Context contextIs) {
        if (myPreference == null)
            myPreference = new Sharedpreference(contextIs);
        isLongPressed = myPreference.getBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED, false);
        String selectedGenere = myPreference.getPrefString(CommonUtills.MULTI_CATEGORY);
        selectedList = new ArrayList<>();
        if (selectedGenere != null) {
            // The multi-category preference is a comma-separated list of category ids, for example
            // "3,7" gives ["3", "7"], later matched against categoryID.
            String[] separated = TextUtils.split(selectedGenere, ",");
            selectedList = Arrays.asList(separated);
        }

        lastUpdatedDateTime = getLastArticleUpdatedDateTime(contextIs);

        // An empty table gives no date to send, so the request is skipped and the next poll tries
        // again.
        if (lastUpdatedDateTime != null) {
            // The new NewsAppUtil object is discarded; only the static getDeviceId result is used.
            new NewsAppUtil(mContext);
            String deviceID = NewsAppUtil.getDeviceId();
            Call<NewsArticle> call = apiService.getUpdatedArticles(deviceID, lastUpdatedDateTime, BaseRequest.APP_VERSION);

            call.enqueue(new Callback<NewsArticle>() {
                @Override
                public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {

                    try {
                        NewsAppUtil.logMessage("UpdatedArticleTable table Count after articles deletion " + Repo.getInstance(contextIs).repoArticles.getCount());
                        // Reset before the AsyncTask starts so the count covers only this
                        // response.
                        newArticlesCount = 0;
                        if (response.body().getBpath() != null) {
                            myPreference.setPrefString(CommonUtills.B_PATH, response.body().getBpath());
                        }
                        if (response.body().getAlist() != null) {

                            // A batch of 200 or more sets the UpdatedArticleCount flag; nothing
                            // here sets it back to false.
                            if (response.body().getAlist().size() >= 200){
                                myPreference.putBoolean("UpdatedArticleCount", true);

                            }

                            // The task runs off the main thread, so the showCount call right after
                            // it can still see a count of 0; onPostExecute calls showCount again
                            // once every article has been processed.
                            UpdateArticles updateArticles = new UpdateArticles();
                            updateArticles.execute(response.body().getAlist());
                            showCount();
                        }
                        // Cleared before the languages, so an entry enabled below stays enabled.
                        myPreference.putBoolean(CommonUtills.ENABLE, false);
                        if (response.body().getLanguage() != null) {
                            List<Language> languageList = response.body().getLanguage();
                            for (int i = 0; i < languageList.size(); i++) {
                                Language languageEntry = languageList.get(i);
                                // Each entry overwrites LANGUAGE_ARRAY_LIST, so only the last
                                // entry's data is kept.
                                myPreference.setPrefString(CommonUtills.LANGUAGE_ARRAY_LIST, languageEntry.getData().toString());

                                if (languageEntry.getEnable() != null) {
                                    String str = languageEntry.getEnable();
                                    if (str.equals("1")) {
                                        myPreference.putBoolean(CommonUtills.ENABLE, true);
                                    }
                                }
                            }
                        }

                        if(response.body().getAdsLotame() !=  null){

                            String str = response.body().getAdsLotame();
                            // Any value other than Y or y turns the flag off; a missing field
                            // leaves the stored flag unchanged.
                            if (str.equalsIgnoreCase("Y")){
                                myPreference.putBoolean(CommonUtills.ADS_LOTAME,true);
                            }else{
                                myPreference.putBoolean(CommonUtills.ADS_LOTAME,false);
                            }

                        }
                        // These keys are written on every response that gets this far, whether or
                        // not the field is null.
                        myPreference.setPrefString(CommonUtills.V_BEAT, response.body().getVbeat());
                        myPreference.setPrefString(CommonUtills.VBPATH, response.body().getVbpath());
                        myPreference.setPrefString(CommonUtills.AD_TYPE, response.body().getAdtype());
                        myPreference.setPrefString(CommonUtills.E_PATH, response.body().getEpath());
                        myPreference.setPrefString(CommonUtills.FNAT, response.body().getFnat());
                        myPreference.setPrefString(CommonUtills.FINT, response.body().getFint());
                        myPreference.setPrefString(CommonUtills.FNATC, response.body().getFnatc());
                        myPreference.setPrefString(CommonUtills.FINTC, response.body().getFintc());


                        if (response.body().getUlist() != null) {
                            for (ArticleDetails articles : response.body().getUlist()) {
                                // Each updated article goes through Gson and JSONObject to reach
                                // UpdatedArticleTable.fromJSON, then is written with insert type 0
                                // and its own category id.
                                Gson gson = new Gson();
                                String json = gson.toJson(articles, new TypeToken<ArticleDetails>() {
                                }.getType());
                                JSONObject articleObj = new JSONObject(json);
                                categoryID = articles.getCategoryId();
                                NewsAppUtil.logMessage("splash activity update", "articleObj id is: " + articleObj);
                                UpdatedArticleTable updatedArticle = new UpdatedArticleTable().fromJSON(articleObj);
                                updatedArticle.setCategoryId(categoryID);
                                updatedArticle.setInsert_type("0");
                                Repo.getInstance(contextIs).repoArticles.update(updatedArticle);
                            }
                        }

                        if (response.body().getDlist() != null) {

                            // Deleted articles are converted the same way, but only their article
                            // id is used for the delete.
                            JSONArray jsonArray = new JSONArray(new Gson().toJson(response.body().getDlist()));
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UpdatedArticleTable updatedArticle = new UpdatedArticleTable().fromJSON(jsonArray.getJSONObject(i));
                                    Repo.getInstance(contextIs).repoArticles.deleteArticle(updatedArticle.getArticleId());
                                }

                            }
                        }
                        // An empty message is stored as the marker string "empty"; a null field
                        // leaves the previous value in place.
                        if (response.body().getNormalMsg() != null) {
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
                    // Failures are only logged; the next scheduled poll sends the same date again.
                    NewsAppUtil.logError("Cannot retrieve articles " + t);
                }
            });
        }
    }

    /**
     * Returns the updated date of the last row in getAllArticlesByDateTime order, or null for an
     * empty table, which makes updateArticles skip the request.
     */
    private String getLastArticleUpdatedDateTime(Context contextIs) {
        List<UpdatedArticleTable> updatedArticlesSorted = Repo.getInstance(contextIs).repoArticles.getAllArticlesByDateTime();
        if (updatedArticlesSorted.size() != 0) {
            return updatedArticlesSorted.get(updatedArticlesSorted.size() - 1).getArticleUpdatedDate();
        } else {
            return null;
        }
    }


    /**
     * Takes the last row of the list sorted by descending date for the language, the oldest one,
     * as the row to trim; null when the list is null or empty.
     */
    private UpdatedArticleTable getFirstArticleInserted(Context contextIs) {
        List<UpdatedArticleTable> updatedArticles = Repo.getInstance(contextIs).repoArticles.getAllArticlesByDescenDateTime(language);
        if (updatedArticles != null && updatedArticles.size() != 0) {
            return updatedArticles.get(updatedArticles.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Stores the new-article list in doInBackground and refreshes the count on the main thread in
     * onPostExecute; only params[0] is read.
     */
    public class UpdateArticles extends AsyncTask<ArrayList<ArticleDetails>, Void, String> {

        @Override
        protected String doInBackground(ArrayList<ArticleDetails>... params) {


            RepoArticles articlesRepo = Repo.getInstance(mContext).repoArticles;
            for (ArticleDetails articles : params[0]) {
                // An article that fails is skipped and not counted; the rest are still stored.
                try {
                    Gson gson = new Gson();
                    String json = gson.toJson(articles, new TypeToken<ArticleDetails>() {
                    }.getType());
                    JSONObject articleObj = new JSONObject(json);
                    UpdatedArticleTable updatedArticle = new UpdatedArticleTable().fromJSON(articleObj);
                    updatedArticle.setCategoryId(articles.getCategoryId());
                    updatedArticle.setInsert_type("0");

                    // Keep the table at about 1000 rows by dropping the oldest article
                    if (articlesRepo.getCount() > 1000) {

                        UpdatedArticleTable firstArticle = getFirstArticleInserted(mContext);
                        if (firstArticle != null) {
                            Repo.getInstance(mContext).repoArticles.delete(firstArticle);
                        }
                    }
                    Repo.getInstance(mContext).repoArticles.update(updatedArticle);
                    // Counted only after the write returns, so the broadcast count matches stored
                    // articles.
                    newArticlesCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is unused; onPostExecute relies on the shared newArticlesCount instead.
            return null;
        }

        @Override
        protected void onPostExecute(String diffCount) {
            super.onPostExecute(diffCount);
            showCount();
        }
    }

    /**
     * In long-press mode, a categoryID found in selectedList is stored as a count of 1 with a
     * selected-category marker and no broadcast; otherwise a positive new-article count is stored
     * as a string and broadcast under action UPDATEARTICLE with extra count.
     */
    private void showCount() {
        if (isLongPressed) {
            Log.e("SelectedLKist", "" + selectedList.size());
            Log.e("CatgroyId", "" + categoryID);
            if (selectedList.contains(categoryID)) {
                myPreference.setPrefString(CommonUtills.UPDATED_COUNT, 1 + "");
                myPreference.setPrefString(CommonUtills.MY_GENERE, "categoryIsSelected");
                Log.e("multicatgeory count", "" + 1);
            }
        } else {
            if (newArticlesCount > 0) {
                myPreference.setPrefString(CommonUtills.UPDATED_COUNT, "" + newArticlesCount);
                Intent intent = new Intent("UPDATEARTICLE");
                intent.putExtra("count", newArticlesCount);
                sendBroadcast(intent);
            }


        }
    }


}
