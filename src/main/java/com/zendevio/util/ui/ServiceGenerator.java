package com.zendevio.util.ui;

import com.zendevio.util.network.RetrofitAPIClient;

import retrofit2.Retrofit;

/**
 * Builds services on the upload host. String bodies come back as plain text.
 */
public class ServiceGenerator {

    public static final String UPLOAD_BASE_URL = "http://app.publisher.example/";

    private static Retrofit retrofit;

    public static synchronized <S> S createService(Class<S> serviceClass) {
        if (retrofit == null) {
            retrofit = RetrofitAPIClient.build(UPLOAD_BASE_URL);
        }
        return retrofit.create(serviceClass);
    }
}
