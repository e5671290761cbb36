/*
 * Shows artists in a two-column grid, filled page by page from a Jsoup-backed scraping service.
 * onCreateView resets paging and loads page 1. After that, the scroll listener requests the next
 * page once the last item is on screen. Each load runs on a new thread and delivers on the main
 * thread. The adapter appends the list first, and success then hides the progress indicators and
 * clears isLoading. The static paging fields are the state shared between the listener and the
 * callbacks.
 */
package dev.kansas.freemp3musicdownload.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import dev.kansas.freemp3musicdownload.adapter.ArtistAdapter;
import dev.kansas.freemp3musicdownload.model.Artist;
import dev.kansas.freemp3musicdownload.rx.JsoupService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

public class HomeFragment extends Fragment {

    public static final String TITLE="Artists";

    private RecyclerView homeRv;
    private ProgressBar homeProgress;
    private AdView adView;
    private ArtistAdapter adapter;
    private SwipyRefreshLayout swipes;
    private GridLayoutManager rlm;
    /**
     * clear() rather than dispose() keeps the container usable, so a view rebuilt for this same
     * instance can add new loads.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static, so every instance of this fragment shares the paging state and it outlives any one
     * view. onCreateView resets it, as each new view starts with an empty list.
     */
    private static boolean isLoading = false;
    /**
     * The last page requested, counting from 1.
     */
    private static int currentPage=1;
    /**
     * Scroll paging stops once currentPage reaches 4, so at most pages 1 to 4 are fetched.
     */
    private static int totalPages=4;
    /**
     * Paging is tried only when the list already holds at least 14 items. For example, if page 1
     * returns 10 artists, no further page is requested.
     */
    private static int numberOfItemsInAPage=14;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home_fragment, container, false);

        homeRv = rootView.findViewById(R.id.homeRv);
        homeProgress = rootView.findViewById(R.id.homeProgress);
        adView = rootView.findViewById(R.id.banner);
        swipes = rootView.findViewById(R.id.swipes);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        homeRv.setHasFixedSize(true);
        rlm = new GridLayoutManager(getContext(), 2);
        homeRv.setLayoutManager(rlm);
        adapter = new ArtistAdapter();
        homeRv.setAdapter(adapter);

        homeRv.addOnScrollListener(new RecyclerView.OnScrollListener(){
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
                    // With 14 items, the first visible position at 10 and 4 children laid out,
                    // 10+4 >= 14, so page 2 loads. Requiring a position of at least 0 skips the -1
                    // returned while nothing is laid out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= numberOfItemsInAPage ) {
                        isLoading=true;
                        swipes.setRefreshing(true);

                        // Incremented before loading and rolled back on failure, so a later scroll
                        // asks for the failed page again.
                        currentPage++;
                        loadData(currentPage);
                    }
                }
            }
        });

        // A new view has an empty list, so paging starts again at page 1.
        currentPage=1;
        isLoading=false;
        loadData(currentPage);

        return rootView;
    }

    /**
     * The parameter hides the static field. The URL is BASE_URL + ARTIST_URL + "?page=N".
     */
    private void loadData(int currentPage) {

        OkHttpClient okHttpClient = new OkHttpClient();
        JsoupService jsoupService = new RetroJsoup.Builder()
                .url(Config.BASE_URL + Config.ARTIST_URL + "?page="+currentPage)
                .client(okHttpClient)
                .build().create(JsoupService.class);

        // toList hands the adapter the whole page at once. If the stream fails partway, none of
        // that page is added.
        Single<List<Artist>> single = jsoupService.getArtist().toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterSuccess(this::success);

        // On error the indicators stop and the page counter goes back, so a later scroll asks for
        // the failed page again. The view's pending loads are dropped when it is destroyed.
        disposables.add(single.subscribe(adapter::addItems , t -> {
            isLoading=false;
            // Uses the parameter, so a failed page 3 sets the field back to 2, whatever the field
            // holds now.
            HomeFragment.currentPage=currentPage-1;
            swipes.setRefreshing(false);
            homeProgress.setVisibility(View.GONE);
            Toast.makeText(getContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }));
    }

    /**
     * Runs after adapter::addItems, even for an empty page, so loading always ends once a page has
     * arrived.
     */
    private void success(List<Artist> artists) {

        homeRv.setVisibility(View.VISIBLE);
        homeProgress.setVisibility(View.GONE);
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static HomeFragment newInstance()
    {
        return new HomeFragment();
    }
}
