/*
 * Shows search results as title cards. A tap opens DownloadingActivity with the result's link
 * under "xlink" and its title under "xjudul", so the receiving screen has to read that key.
 * Results arrive through addItems and are dropped by clearData, and each of these redraws the
 * whole list. The interstitial ad given to the constructor is shared by all rows: when loaded it
 * is shown first, otherwise the screen opens at once.
 */
package dev.kansas.freemp3musicdownload.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.activity.DownloadingActivity;
import dev.kansas.freemp3musicdownload.model.Search;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Starts empty and is changed only by addItems and clearData.
     */
    private List<Search> items = new ArrayList<>();
    private InterstitialAd interstitialAd;

    public SearchAdapter(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Appends after the existing results, so a new search shows old and new results together
     * unless clearData ran first.
     */
    public void addItems(List<Search> value) {
        this.items.addAll(value);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws, leaving getItemCount at 0; calling it on an empty list only
     * triggers the redraw.
     */
    public void clearData() {
        this.items.clear();
        this.items.removeAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchAdapter.ViewHolder holder, int position) {
        // Each bind replaces the click listener, so a recycled card opens the result now bound to
        // it.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView judulDetail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            judulDetail = itemView.findViewById(R.id.judulDetail);
        }

        /**
         * The listener captures this search object; the intent is built only when the card is
         * tapped.
         */
        public void bind(final Search search) {
            judulDetail.setText(search.title);
            itemView.setOnClickListener(v -> {
                //Show Interstitial Ad
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // Each of the three callbacks sends the same intent, so the download screen
                    // opens on whichever of close, load or load failure the ad reports.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Intent intent = new Intent(itemView.getContext(), DownloadingActivity.class);
                            intent.putExtra("xlink", search.link);
                            intent.putExtra("xjudul", search.title);
                            itemView.getContext().startActivity(intent);
                        }

                        @Override
                        public void onAdLoaded() {
                            Intent intent = new Intent(itemView.getContext(), DownloadingActivity.class);
                            intent.putExtra("xlink", search.link);
                            intent.putExtra("xjudul", search.title);
                            itemView.getContext().startActivity(intent);
                        }

                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(itemView.getContext(), DownloadingActivity.class);
                            intent.putExtra("xlink", search.link);
                            intent.putExtra("xjudul", search.title);
                            itemView.getContext().startActivity(intent);
                        }
                    });
                } else {
                    // No ad ready: open DownloadingActivity directly with the same two extras.
                    Intent intent = new Intent(itemView.getContext(), DownloadingActivity.class);
                    intent.putExtra("xlink", search.link);
                    intent.putExtra("xjudul", search.title);
                    itemView.getContext().startActivity(intent);
                }
            });
        }

    }
}
