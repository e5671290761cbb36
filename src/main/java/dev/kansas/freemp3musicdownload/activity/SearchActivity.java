/*
 * Runs song searches against the site and lists the results. The "xs" extra is placed in the
 * SearchBox and searched at once, and each query submitted from the box goes through letsFind
 * again. letsFind builds a RetroJsoup service for the search page with the encoded query, collects
 * the parsed Search items into one list and hands it to SearchAdapter on the main thread. The
 * single Disposable field tracks the search in flight, so a newer search replaces it. The
 * interstitial is created before the adapter, which receives it.
 */
package dev.kansas.freemp3musicdownload.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.florent37.retrojsoup.RetroJsoup;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import dev.kansas.freemp3musicdownload.Config;
import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.adapter.SearchAdapter;
import dev.kansas.freemp3musicdownload.model.Search;
import dev.kansas.freemp3musicdownload.rx.JsoupService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

public class SearchActivity extends AppCompatActivity {

    private SearchBox searchBox;
    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    private String xs;
    private ProgressBar progressBar;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Subscription of the latest search; letsFind disposes it before subscribing again, and it is
     * null until the first search.
     */
    private Disposable searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchBox = findViewById(R.id.searchbox);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inters));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        adapter = new SearchAdapter(interstitialAd);
        recyclerView.setAdapter(adapter);

        // setUpSearch shows this text in the box and letsFind runs it, so the screen opens with
        // its results.
        xs = getIntent().getStringExtra("xs");
        setUpSearch();
        letsFind(xs);
    }

    private void setUpSearch(){
        searchBox.enableVoiceRecognition(this);
        searchBox.setLogoText("Search title songs..");
        searchBox.setLogoTextColor(getResources().getColor(R.color.colorGrey));
        searchBox.populateEditText(xs);
        searchBox.setSearchListener(new SearchBox.SearchListener() {
            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onSearchCleared() {

            }

            @Override
            public void onSearchClosed() {

            }

            @Override
            public void onSearchTermChanged(String s) {

            }

            @Override
            public void onSearch(String s) {
                // The list is hidden and its old results cleared before the new fetch, and
                // letsFind drops a search still running, so the results of two searches never mix.
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                adapter.clearData();
                letsFind(s);
            }

            @Override
            public void onResultClick(SearchResult searchResult) {

            }
        });
    }

    /**
     * Uri.encode escapes spaces and reserved characters, so "love me" becomes "love%20me" and the
     * whole query stays one parameter value.
     */
    private void letsFind(String s){
        OkHttpClient okHttpClient = new OkHttpClient();
        JsoupService article = new RetroJsoup.Builder()
                .url(Config.BASE_URL + "/search/all?q=" + Uri.encode(s))
                .client(okHttpClient)
                .build()
                .create(JsoupService.class);

        Single<List<Search>> sitelist = article.getSearch().toList();

        // Once disposed, the earlier search delivers neither its list nor its error toast, so a
        // late reply cannot refill the adapter after clearData.
        if (searching != null) {
            searching.dispose();
        }
        // addItems gets the list first and success then reveals it. On an error only the toast
        // shows, and the spinner keeps showing with the list hidden.
        searching = sitelist
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterSuccess(this::success)
                .subscribe(
                        adapter::addItems,
                        throwable -> Toast.makeText(this,
                                this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show()
                );
    }

    /**
     * Swaps the spinner for the list; the argument is unused, because addItems has already taken
     * the results.
     */
    private void success(List<Search> searches){
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
