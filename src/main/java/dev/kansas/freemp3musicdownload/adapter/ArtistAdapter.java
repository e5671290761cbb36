/*
 * Feeds a RecyclerView grid of artist cards from a list that only grows. addItems appends a page
 * and redraws everything, onCreateViewHolder inflates card_artist, and onBindViewHolder passes the
 * artist at that position to the holder's bind. bind sets the name, loads the cover with Glide,
 * and sets a click that starts DetailActivity with the artist's link and title as "xlink" and
 * "xtitle".
 */
package dev.kansas.freemp3musicdownload.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.activity.DetailActivity;
import dev.kansas.freemp3musicdownload.model.Artist;

import java.util.ArrayList;
import java.util.List;

/**
 * Artist cards: cover and name. Tapping one opens DetailActivity for that artist.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until the first page arrives. The list is never replaced,
     * only appended to.
     */
    private List<Artist> items = new ArrayList<>();

    /**
     * Appends to the cards already held, so each loaded page adds to the grid.
     */
    public void addItems(List<Artist> value) {
        this.items.addAll(value);
        // Notifies the whole data set rather than just the inserted range, so every visible card
        // rebinds.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ArtistAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_artist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistAdapter.ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView coverArtist;
        TextView titleArtist;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            coverArtist = itemView.findViewById(R.id.coverArtist);
            titleArtist = itemView.findViewById(R.id.titleArtist);
        }

        /**
         * The listener is set again on every bind, so a recycled holder opens the artist it now
         * shows.
         */
        public void bind(final Artist artist) {
            titleArtist.setText(artist.title);
            // DiskCacheStrategy.ALL keeps both the source image and the transformed image on disk,
            // so scrolling back to a card does not fetch the cover again.
            Glide.with(itemView.getContext())
                    .load(artist.cover)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(coverArtist);
            itemView.setOnClickListener(v -> {
                // DetailActivity reads the link as a path relative to BASE_URL.
                Intent intent = new Intent(itemView.getContext(), DetailActivity.class);
                // The keys must match what DetailActivity reads. For the first artist the intent
                // carries "artist/amber-lane" and "Amber Lane".
                intent.putExtra("xlink", artist.link);
                intent.putExtra("xtitle", artist.title);
                itemView.getContext().startActivity(intent);
            });
        }
    }
}
