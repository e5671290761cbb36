/*
 * Creates a Retrofit whose converter decodes JSON response bodies into the declared types using
 * Gson.
 */
package dev.kansas.freemp3musicdownload.api;

import dev.kansas.freemp3musicdownload.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance for the status endpoint; RestApi's paths resolve against
 * STATUS_BASE_URL.
 */
public class ApiClient {

    /**
     * Not cached: every call builds and returns a new Retrofit instance.
     */
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(Config.STATUS_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
