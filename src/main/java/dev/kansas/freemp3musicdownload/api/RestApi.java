/*
 * Declares a Retrofit endpoint that fetches the app status as an AppStatus object from
 * Config.STATUS_URL.
 */
package dev.kansas.freemp3musicdownload.api;

import dev.kansas.freemp3musicdownload.Config;
import dev.kansas.freemp3musicdownload.model.AppStatus;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RestApi {

    @GET(Config.STATUS_URL)
    Call<AppStatus> getStatus();
}
