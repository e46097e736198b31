/*
 * Caches one Retrofit instance for each of two fixed base URLs in static fields. Each instance is
 * created on first use inside a synchronized getter, so concurrent first calls share a single
 * instance. build is public and does not cache, which lets other classes make clients for other
 * hosts with the same converters and main-thread callbacks.
 */
package com.zendevio.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit per base URL, built on first use. Replies are converted to String (scalars) or
 * through Gson, and callbacks run on the main thread.
 */
public class RetrofitAPIClient {

    public static final String BASE_URL = "http://www.portal.example/api/";
    public static final String ELASTIC_BASE_URL = "http://www.news.example/search/";

    private static Retrofit retrofit;
    private static Retrofit elasticRetrofit;

    public static synchronized Retrofit getClient(Context context) {
        if (retrofit == null) {
            retrofit = build(BASE_URL);
        }
        return retrofit;
    }

    public static synchronized Retrofit getElasticClient(Context context) {
        if (elasticRetrofit == null) {
            elasticRetrofit = build(ELASTIC_BASE_URL);
        }
        return elasticRetrofit;
    }

    public static Retrofit build(String baseUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Scalars is added before Gson because Retrofit uses the first converter factory that
        // accepts a type. Gson would also accept String, so this order makes String bodies come
        // back as plain text.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
