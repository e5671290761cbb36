/*
 * Shows top songs in a vertical list, loaded page by page by scraping TOP_URL with a Jsoup-backed
 * service. onCreateView puts paging back to page 1 and starts the first load. A scroll listener
 * then asks for each following page once the end of the list is visible. Every load creates a new
 * HTTP client, runs on a fresh thread, and delivers on the main thread. The adapter appends the
 * songs, then success clears the indicators and isLoading. Errors roll the page counter back and
 * show a toast. The static isLoading and currentPage fields link the listener with these
 * callbacks.
 */
package dev.kansas.freemp3musicdownload.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.florent37.retrojsoup.RetroJsoup;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import dev.kansas.freemp3musicdownload.Config;
import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.adapter.SongListAdapter;
import dev.kansas.freemp3musicdownload.model.SongModel;
import dev.kansas.freemp3musicdownload.rx.JsoupService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

public class TopSongFragment extends Fragment {

    public static final String TITLE="Top Songs";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AdView adView;
    private SwipyRefreshLayout swipes;
    private SongListAdapter adapter;
    private LinearLayoutManager rlm;
    /**
     * clear() in onDestroyView leaves this container usable, so loads started for a rebuilt view
     * are still tracked.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static, so paging state is shared by every instance and survives view recreation.
     * onCreateView resets it, as each new view starts with an empty list.
     */
    private static boolean isLoading=false;
    /**
     * The page most recently requested, counting from 1.
     */
    private static int currentPage =1;
    /**
     * Once currentPage reaches 6, scrolling requests nothing more, so at most six pages load.
     */
    private static int totalPages=6;
    /**
     * Scroll loading needs at least 50 items in the list. If page 1 returns fewer, no more pages
     * are fetched.
     */
    private static int numberOfItemsInAPage=50;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.top_song_fragment, container, false);

        recyclerView = rootView.findViewById(R.id.rvSongs);
        progressBar= rootView.findViewById(R.id.progressSongs);
        swipes = rootView.findViewById(R.id.swipes);
        adView = rootView.findViewById(R.id.banner);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        adapter = new SongListAdapter();
        recyclerView.setHasFixedSize(true);
        rlm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(rlm);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = rlm.getChildCount();
                int totalItemCount = rlm.getItemCount();
                int firstVisibleItemPosition = rlm.findFirstVisibleItemPosition();

                if (!isLoading&& currentPage <totalPages) {
                    // With 50 items, the first visible position at 45 and 5 children laid out,
                    // 45+5 >= 50, so page 2 is requested. The position check excludes -1, returned
                    // when no item is laid out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= numberOfItemsInAPage ) {
                        isLoading=true;
                        // The refresh indicator shows while a further page loads. success or the
                        // error handler turns it off.
                        swipes.setRefreshing(true);

                        // Incremented before loading and undone on error, so the next scroll asks
                        // for the failed page again.
                        currentPage++;
                        loadDatas(currentPage);
                    }
                }
            }
        });

        // A new view has an empty list, so paging starts again at page 1.
        currentPage=1;
        isLoading=false;
        loadDatas(currentPage);

        return rootView;
    }

    /**
     * The parameter hides the static field. The URL is BASE_URL + TOP_URL + "?page=N", with no
     * sort parameter.
     */
    private void loadDatas(int currentPage) {

        OkHttpClient okHttpClient = new OkHttpClient();
        JsoupService jsoupService = new RetroJsoup.Builder()
                .url(Config.BASE_URL + Config.TOP_URL + "?page="+currentPage)
                .client(okHttpClient)
                .build().create(JsoupService.class);

        // Collecting the scraped songs into one list means the adapter gets a whole page or, on
        // error, nothing.
        Single<List<SongModel>> single = jsoupService.getSong().toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterSuccess(this::success);

        // On error the indicators stop and the page counter goes back, so another scroll-triggered
        // fetch asks for the failed page again. The view's pending loads are dropped when it is
        // destroyed.
        disposables.add(single.subscribe(adapter::addItems , t -> {
            isLoading=false;
            // Based on the parameter, so a failed page 5 sets the counter to 4.
            TopSongFragment.currentPage=currentPage-1;
            swipes.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Runs after adapter::addItems, even for an empty page. It makes the list visible and lets the
     * scroll listener request more.
     */
    private void success(List<SongModel> songModels) {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipes.setRefreshing(false);
        isLoading=false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    /**
     * Takes no arguments, so the fragment is created without a bundle.
     */
    public static TopSongFragment newInstance() {
        return new TopSongFragment();
    }
}
