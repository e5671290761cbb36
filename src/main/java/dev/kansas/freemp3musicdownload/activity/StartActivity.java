package dev.kansas.freemp3musicdownload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.api.ApiClient;
import dev.kansas.freemp3musicdownload.api.RestApi;
import dev.kansas.freemp3musicdownload.model.AppStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The ad SDK has to be initialised before the splash can be shown.
        StartAppSDK.init(this, getResources().getString(R.string.startapp), true);
        StartAppAd.showSplash(this, savedInstanceState, SplashConfig.getDefaultSplashConfig());

        cek();
    }

    // The remote app status decides whether the main screen or the web screen is opened.
    private void cek() {
        RestApi service = ApiClient.getRetrofit().create(RestApi.class);
        Call<AppStatus> call = service.getStatus();
        call.enqueue(new Callback<AppStatus>() {
            @Override
            public void onResponse(Call<AppStatus> call, Response<AppStatus> response) {
                // Only the exact string "1" opens the main screen; any other value opens the web
                // screen. An error status has no body and, like a failed request, opens the main
                // screen.
                if (response.body() == null || response.body().getAppstatus().equals("1")) {
                    keMain();
                } else {
                    keWeb();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppStatus> call, Throwable t) {
                // If the status request fails, the app opens the main screen.
                keMain();
            }
        });
    }

    /**
     * Both targets finish this activity so that Back does not return to the splash screen.
     */
    private void keMain() {
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        finish();
    }

    private void keWeb() {
        startActivity(new Intent(StartActivity.this, WebActivity.class));
        finish();
    }

}
