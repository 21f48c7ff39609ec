/*
 * Builds one Retrofit with a Gson converter on first use and returns that same instance
 * afterwards. The method is synchronized, so concurrent first calls still build only one.
 */
package com.alnerex.colorbookforkids.apis;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. Its base URL is the system property colorbook.api.url, read on the
 * first call, or http://localhost:8080/ when unset.
 */
public class RetrofitClientInstance {

    public static final String BASE_URL_PROPERTY = "colorbook.api.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        // The property is read only here, so changing it after the first call has no effect.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
