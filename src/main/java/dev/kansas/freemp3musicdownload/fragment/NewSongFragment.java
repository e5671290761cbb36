/*
 * Shows songs sorted by release date in a vertical list, fetched page by page by scraping TOP_URL
 * through a Jsoup-backed service. onCreateView resets the static paging state and loads page 1.
 * The scroll listener loads the next page whenever the list end comes into view and no load is
 * running. Each load builds its own HTTP client, scrapes on a new thread, and returns to the main
 * thread. There it appends the songs, then runs success, which hides the indicators and reopens
 * paging. On failure it rolls the page back and shows a toast.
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

public class NewSongFragment extends Fragment {

    public static final String TITLE="New Songs";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AdView adView;
    private SwipyRefreshLayout swipes;
    private SongListAdapter adapter;
    private LinearLayoutManager rlm;
    /**
     * Cleared, not disposed, in onDestroyView, so the same instance can add loads again when its
     * view is rebuilt.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static, so all instances share paging state, which outlives the view. onCreateView puts it
     * back to page 1, not loading, as each new view starts with an empty list.
     */
    private static boolean isLoading=false;
    /**
     * The last page requested, counting from 1.
     */
    private static int currentPage =1;
    /**
     * Scroll paging stops once currentPage reaches 6, so pages 1 to 6 at most.
     */
    private static int totalPages=6;
    /**
     * Paging starts only when the list holds at least 50 songs. A first page shorter than 50 ends
     * paging for this view.
     */
    private static int numberOfItemsInAPage=50;

    public static NewSongFragment newInstance(){
        return new NewSongFragment();
    }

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
                    // With 50 items, the first visible position at 44 and 6 children laid out,
                    // 44+6 >= 50 triggers page 2. A position of -1 means nothing is laid out, and
                    // it is excluded.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= numberOfItemsInAPage ) {
                        isLoading=true;
                        // The refresh indicator serves as the visible sign that a further page is
                        // loading.
                        swipes.setRefreshing(true);

                        // Advanced before the request and put back on failure, so the next scroll
                        // asks for the same page again.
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
     * The parameter hides the static field. The URL is BASE_URL + TOP_URL +
     * "?sort=release_date&page=N".
     */
    private void loadDatas(int currentPage) {

        OkHttpClient okHttpClient = new OkHttpClient();
        JsoupService jsoupService = new RetroJsoup.Builder()
                .url(Config.BASE_URL + Config.TOP_URL + "?sort=release_date&page="+currentPage)
                .client(okHttpClient)
                .build().create(JsoupService.class);

        // The scraped songs are gathered into one list, so the adapter receives a full page or
        // nothing.
        Single<List<SongModel>> single = jsoupService.getSong().toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterSuccess(this::success);

        // Failure stops the indicators and puts the page counter back, so a later scroll fetches
        // the failed page again. The view's pending loads are dropped when it is destroyed.
        disposables.add(single.subscribe(adapter::addItems , t -> {
            isLoading=false;
            // Rolls back from the parameter, so a failed page 4 leaves the field at 3.
            NewSongFragment.currentPage=currentPage-1;
            swipes.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Called after adapter::addItems has run, even when the page is empty. Clearing isLoading here
     * lets the listener request the next page.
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
}
