/*
 * Shows a list of DetailModel entries as title cards and, on a tap, offers a Play or Download
 * choice in a dialog. Items only grow through addItems, which appends them and redraws the whole
 * list. Play starts PlayActivity right away. Download goes through the interstitial ad passed to
 * the constructor when that ad is loaded, and otherwise goes straight to DownloadActivity. Both
 * screens receive the entry's download value under "xlink" and its title under "xtitle".
 */
package dev.kansas.freemp3musicdownload.adapter;

import android.app.AlertDialog;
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
import dev.kansas.freemp3musicdownload.activity.DownloadActivity;
import dev.kansas.freemp3musicdownload.activity.PlayActivity;
import dev.kansas.freemp3musicdownload.model.DetailModel;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {

    /**
     * Backing list for the rows. It starts empty, so getItemCount is 0 until addItems runs, and
     * nothing in this class clears it.
     */
    private List<DetailModel> items = new ArrayList<>();
    /**
     * Ad supplied by whoever builds this adapter and shared by every row's Download action;
     * isLoaded is checked again on each tap.
     */
    private InterstitialAd interstitialAd;
    /**
     * Dialog entries whose indexes 0 and 1 are the which values the click handler switches on, so
     * reordering this array swaps what each choice does.
     */
    private String[] choose = new String[]{"Play", "Download"};

    public DetailAdapter(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Appends in order and keeps duplicates, then calls notifyDataSetChanged so every visible row
     * rebinds, not only the new ones.
     */
    public void addItems(List<DetailModel> value) {
        this.items.addAll(value);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching to parent (false) because the RecyclerView adds the card
        // itself.
        View view = inflater.inflate(R.layout.card_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailAdapter.ViewHolder holder, int position) {
        // Each bind replaces the card's click listener, so a recycled card always acts on the
        // entry now at its position.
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
         * Sets the title and installs a tap handler that captures this detailModel. The dialog and
         * intents are built only when the card is tapped, using the card's own context.
         */
        public void bind(final DetailModel detailModel) {
            judulDetail.setText(detailModel.title);
            itemView.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                builder.setItems(choose, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            Intent playIntent = new Intent(itemView.getContext(), PlayActivity.class);
                            playIntent.putExtra("xlink", detailModel.download);
                            playIntent.putExtra("xtitle", detailModel.title);
                            itemView.getContext().startActivity(playIntent);
                            break;
                        case 1:
                            // With an ad ready, the ad is shown and the listener below starts
                            // DownloadActivity. With none ready, the else branch starts
                            // DownloadActivity immediately.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                // Each callback builds the same intent, so whichever of close,
                                // load or load failure the ad reports opens the download screen
                                // for this entry.
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Intent donloadIntent = new Intent(itemView.getContext(), DownloadActivity.class);
                                        donloadIntent.putExtra("xlink", detailModel.download);
                                        donloadIntent.putExtra("xtitle", detailModel.title);
                                        itemView.getContext().startActivity(donloadIntent);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        Intent donloadIntent = new Intent(itemView.getContext(), DownloadActivity.class);
                                        donloadIntent.putExtra("xlink", detailModel.download);
                                        donloadIntent.putExtra("xtitle", detailModel.title);
                                        itemView.getContext().startActivity(donloadIntent);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        Intent donloadIntent = new Intent(itemView.getContext(), DownloadActivity.class);
                                        donloadIntent.putExtra("xlink", detailModel.download);
                                        donloadIntent.putExtra("xtitle", detailModel.title);
                                        itemView.getContext().startActivity(donloadIntent);
                                    }
                                });
                            } else {
                                // No ad loaded: go straight to the download screen with the same
                                // two extras.
                                Intent donloadIntent = new Intent(itemView.getContext(), DownloadActivity.class);
                                donloadIntent.putExtra("xlink", detailModel.download);
                                donloadIntent.putExtra("xtitle", detailModel.title);
                                itemView.getContext().startActivity(donloadIntent);
                            }
                            break;
                    }
                });
                // A new dialog is built on every tap; dismissing it without picking an entry
                // starts neither screen.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
        }
    }
}
