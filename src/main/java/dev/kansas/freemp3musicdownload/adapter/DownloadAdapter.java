/*
 * Lists downloaded files by name and, on a tap, offers to play one or to open the download folder.
 * The list and the context are the references passed to the constructor, not copies. Both choices
 * build the folder path from external storage, "/Music/" and the app_name string. Play appends the
 * tapped file name to that path and hands it to PlayActivity under "xlink".
 */
package dev.kansas.freemp3musicdownload.adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.activity.PlayActivity;
import dev.kansas.freemp3musicdownload.model.DownloadModel;

import java.io.File;
import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    /**
     * Indexes 0 and 1 are the which values handled in the click switch below; reordering the array
     * swaps the actions.
     */
    private String[] choose = new String[]{"Play", "Open Folder.."};
    private ArrayList<DownloadModel> downloadModels;
    /**
     * Context used for the dialog, for resource lookups and for starting activities, in place of
     * the card's own context.
     */
    private Context context;

    public DownloadAdapter(ArrayList<DownloadModel> downloadModels, Context context) {
        this.downloadModels = downloadModels;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_detail, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound here; the click listener is set once in the ViewHolder
        // constructor, not on every bind.
        holder.judulDetail.setText(downloadModels.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return downloadModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView judulDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            judulDetail = itemView.findViewById(R.id.judulDetail);
            itemView.setOnClickListener(view -> {
                // Position is read at tap time, so the handler acts on the entry the card shows
                // now rather than the one it was created for.
                int position = getAdapterPosition();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(choose, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            // Example: with app_name "X", the folder is <external
                            // storage>/Music/X, and a file named "a.mp3" gives xlink
                            // ".../Music/X/a.mp3" and xtitle "a.mp3".
                            File file = new File(Environment.getExternalStorageDirectory() + "/Music/" + context.getResources().getString(R.string.app_name));
                            Intent playIntent = new Intent(context, PlayActivity.class);
                            playIntent.putExtra("xlink", file + "/" + downloadModels.get(position).getName());
                            playIntent.putExtra("xtitle", downloadModels.get(position).getName());
                            context.startActivity(playIntent);
                            break;
                        case 1:
                            // Same folder path as in Play, here parsed as a Uri for an ACTION_VIEW
                            // intent.
                            Uri sdcard = Uri.parse(Environment.getExternalStorageDirectory() + "/Music/" + context.getResources().getString(R.string.app_name));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Hands the same folder to whichever external app handles this type;
                            // with none, the error shows.
                            intent.setDataAndType(sdcard, "resource/folder");
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
        }

    }
}
