/*
 * Lists SongModel entries as title cards and, on a tap, shows a Play or Download dialog. Songs are
 * added only through addItems, which redraws the whole list, and nothing here removes them. Play
 * opens PlayActivity and Download opens DownloadActivity. Each screen is given the song's download
 * value under "xlink" and its title under "xtitle", with no ad step in between.
 */
package dev.kansas.freemp3musicdownload.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.activity.DownloadActivity;
import dev.kansas.freemp3musicdownload.activity.PlayActivity;
import dev.kansas.freemp3musicdownload.model.SongModel;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> {

    private List<SongModel> items = new ArrayList<>();
    /**
     * Indexes 0 and 1 match the switch cases in bind; reordering the array swaps the actions.
     */
    private String[] choose = new String[]{"Play", "Download"};

    /**
     * Keeps order and duplicates; notifyDataSetChanged rebinds every visible row.
     */
    public void addItems(List<SongModel> value) {
        this.items.addAll(value);
        notifyDataSetChanged();
    }

    @Override
    public SongListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongListAdapter.ViewHolder holder, int position) {
        // Binding sets a fresh listener each time, so a recycled card never keeps a previous
        // song's actions.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView judulDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            judulDetail = itemView.findViewById(R.id.judulDetail);
        }

        /**
         * The listener captures this songModel and uses the card's context for both the dialog and
         * the started screen.
         */
        public void bind(final SongModel songModel) {
            judulDetail.setText(songModel.title);
            itemView.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                // Dismissing the dialog without a choice starts neither screen.
                builder.setItems(choose, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            Intent playIntent = new Intent(itemView.getContext(), PlayActivity.class);
                            playIntent.putExtra("xlink", songModel.download);
                            playIntent.putExtra("xtitle", songModel.title);
                            itemView.getContext().startActivity(playIntent);
                            break;
                        case 1:
                            Intent downloadIntent = new Intent(itemView.getContext(), DownloadActivity.class);
                            downloadIntent.putExtra("xlink", songModel.download);
                            downloadIntent.putExtra("xtitle", songModel.title);
                            itemView.getContext().startActivity(downloadIntent);
                            break;
                    }
                });

                // A fresh dialog is created on every tap.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
        }
    }
}
