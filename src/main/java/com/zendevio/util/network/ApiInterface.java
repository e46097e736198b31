/*
 * Declares the news API's endpoints for Retrofit, which turns each method into a Call against a
 * base URL configured elsewhere. Query parts fixed in an annotation are always sent, and each
 * @Query argument is appended as name=value. Several methods share a path and differ only in their
 * arguments. Retrofit leaves out @Query parameters whose value is null, so a null argument simply
 * drops that parameter.
 */
package com.zendevio.util.network;

import com.google.gson.JsonObject;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.pojo.NewsCategory;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * This builds the same request as getLatestArticle: identical path, Device_ID and version.
     */
    @GET("index.php?platform=android&module=newarticle")
    Call<NewsArticle> getAllArticle(@Query("Device_ID") String deviceID, @Query("version") String version);

    /**
     * Same as getAllArticle plus u_time; a null timeStr drops u_time and yields the getAllArticle
     * request.
     */
    @GET("index.php?platform=android&module=newarticle")
    Call<NewsArticle> getUpdatedArticles(@Query("Device_ID") String deviceID, @Query("u_time") String timeStr, @Query("version") String version);

    /**
     * Uses the pusharticle module rather than newarticle, with the same device, time and version
     * parameters.
     */
    @GET("index.php?platform=android&module=pusharticle")
    Call<NewsArticle> getUpdatedPushArticles(@Query("Device_ID") String deviceID, @Query("u_time") String timeStr, @Query("version") String version);

    @GET("index.php?platform=android&module=newarticle")
    Call<NewsArticle> getLatestArticle(@Query("Device_ID") String deviceID, @Query("version") String version);

    /**
     * view=archive is fixed in the path, and lid selects the article set.
     */
    @GET("index.php?platform=android&view=archive&module=newarticle")
    Call<NewsArticle> getLatestNewsBasedonLID(@Query("Device_ID") String deviceID, @Query("lid") String lid, @Query("version") String version);

    /**
     * view is supplied by the caller here, and the response is parsed as NewsCategory rather than
     * NewsArticle.
     */
    @GET("index.php?platform=android&module=newarticle")
    Call<NewsCategory> getArticleCategory(@Query("Device_ID") String deviceID, @Query("view") String view, @Query("version") String version);

    /**
     * Combines a caller-chosen view with both lid and cid filters on the newarticle module.
     */
    @GET("index.php?platform=android&module=newarticle")
    Call<NewsArticle> newsModuleCategoryCIDAndLID(@Query("Device_ID") String deviceID,
                                                  @Query("view") String view,
                                                  @Query("lid") String lid,
                                                  @Query("cid") String cid,
                                                  @Query("version") String version);

    @GET("index.php?platform=android&module=settings")
    Call<NewsArticle> getSettingsInfo(@Query("Device_ID") String deviceID, @Query("version") String version);

    /**
     * longUrl is appended after the access_token parameter that is already in the path.
     */
    @GET("shorten?access_token=YOUR_ACCESS_TOKEN")
    Call<JSONObject> getShortenUrl(@Query("longUrl") String url);

    /**
     * Sends platform=android and version, which updateScreenDetails does not.
     */
    @GET("index.php?module=login&auth_source=facebook&auth_type=social&platform=android")
    Call<String> sendFacebookDetails(@Query("first_name") String first_name,
                                     @Query("email_id") String email_id,
                                     @Query("dob") String dob,
                                     @Query("gender") String gender,
                                     @Query("fbid") String fbid,
                                     @Query("version") String version);

    /**
     * Uses the same login path as sendFacebookDetails but without platform or version parameters.
     */
    @GET("index.php?module=login&auth_source=facebook&auth_type=social")
    Call<String> updateScreenDetails(@Query("first_name") String first_name,
                                     @Query("email_id") String email_id,
                                     @Query("dob") String dob,
                                     @Query("gender") String gender,
                                     @Query("fbid") String fbid);

    /**
     * The only POST here; the JsonObject is serialized as the request body by the configured
     * converter.
     */
    @POST("_suggest/")
    Call<JsonObject> getSuggestWords(@Body JsonObject params);

    @GET("index.php?module=trending&view=trend_list")
    Call<NewsArticle> getTrendingArticles (@Query("q") String word);

    /**
     * A null page leaves out the page parameter and matches getTrendingArticles.
     */
    @GET("index.php?module=trending&view=trend_list")
    Call<NewsArticle> getTrendingArticlesByPage (
            @Query("q") String word,
            @Query("page") Integer page);

    /**
     * Takes no parameters and returns the raw JSON as a Gson JsonObject.
     */
    @GET("index.php?module=trending")
    Call<JsonObject> getTrendingWords ();

}
