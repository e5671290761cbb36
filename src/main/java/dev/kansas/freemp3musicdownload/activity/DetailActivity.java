/*
 * Shows one item's page, whose relative link and title arrive as the "xlink" and "xtitle" extras.
 * onCreate sets up the views, the banner, an interstitial and the list adapter, then starts two
 * separate fetches of the same page. loadData parses it through JsoupService into DetailModel rows
 * for DetailAdapter. GetCover reads the header image address with Jsoup and loads it into the
 * collapsing toolbar's image with Glide. Both fetches run only after the adapter and views exist,
 * because their callbacks write to them.
 */
package dev.kansas.freemp3musicdownload.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.florent37.retrojsoup.RetroJsoup;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dev.kansas.freemp3musicdownload.Config;
import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.adapter.DetailAdapter;
import dev.kansas.freemp3musicdownload.model.DetailModel;
import dev.kansas.freemp3musicdownload.rx.JsoupService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DetailActivity extends AppCompatActivity {

    /**
     * Relative link to the page; both fetches append it to Config.BASE_URL.
     */
    private String xlink;
    private ImageView coverDetail;
    private String xtitle;
    private RecyclerView rvDetail;
    private DetailAdapter detailAdapter;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ProgressBar detailProgress;
    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        coverDetail = findViewById(R.id.coverDetail);
        rvDetail = findViewById(R.id.rvDetail);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        detailProgress = findViewById(R.id.detailProgress);
        adView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inters));
        interstitialAd.loadAd(new AdRequest.Builder().build());


        rvDetail.setHasFixedSize(true);
        rvDetail.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is handed the interstitial created above, so the ad request is already under
        // way before any rows arrive.
        detailAdapter = new DetailAdapter(interstitialAd);
        rvDetail.setAdapter(detailAdapter);

        // The extras must be read before loadData and GetCover start, because both build their
        // address from xlink.
        xlink = getIntent().getStringExtra("xlink");
        xtitle = getIntent().getStringExtra("xtitle");
        collapsingToolbarLayout.setTitle(xtitle);

        loadData();
        new GetCover().execute();
    }

    /**
     * Builds a RetroJsoup service bound to this page, collects every item getDetail emits into one
     * list, parses on a new thread and delivers the result on the main thread.
     */
    private void loadData() {
        OkHttpClient okHttpClient = new OkHttpClient();
        JsoupService article = new RetroJsoup.Builder()
                .url(Config.BASE_URL + xlink)
                .client(okHttpClient)
                .build()
                .create(JsoupService.class);

        Single<List<DetailModel>> sitelist = article.getDetail().toList();

        // doAfterSuccess runs after addItems has taken the list, so the spinner is swapped for the
        // list only once rows exist. On an error only a toast shows, and the spinner stays with
        // the list hidden.
        sitelist
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterSuccess(this::success)
                .subscribe(
                        detailAdapter::addItems,
                        throwable -> Toast.makeText(this,
                                this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show()
                );
    }

    /**
     * The list argument is not used here, because addItems has already received it.
     */
    private void success(List<DetailModel> detailModels) {
        detailProgress.setVisibility(View.GONE);
        rvDetail.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the page a second time with the configured user agent and the base address as
     * referrer, only to read the image source from the banner area.
     */
    private class GetCover extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String cover = null;
            try {
                Document doc = Jsoup.connect(Config.BASE_URL + xlink)
                        .userAgent(Config.USER_AGENT)
                        .referrer(Config.BASE_URL)
                        .get();

                // first() gives null when no image matches, so the attr call throws; the catch
                // then leaves cover null and no image is loaded.
                cover = doc.select(".wrapper-page").select(".full-banner .container img").first().attr("src");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cover;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null means the cover could not be read, so the header image keeps its layout
            // default. A screen closed before the cover arrived loads nothing.
            if (s != null && !isDestroyed()) {
                Glide.with(DetailActivity.this)
                        .load(s)
                        .centerCrop()
                        .fitCenter()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(coverDetail);
            }
        }
    }
}
