/*
 * Lists the files in the app's music folder on external storage as a vertical list and loads a
 * banner ad. onCreateView builds the views and then calls prepareData on the main thread.
 * prepareData creates the folder if it is absent and turns each entry into a DownloadModel holding
 * only its name. The list is built once per view, so files added later appear only after the view
 * is rebuilt.
 */
package dev.kansas.freemp3musicdownload.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.adapter.DownloadAdapter;
import dev.kansas.freemp3musicdownload.model.DownloadModel;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends Fragment {

    public static final String TITLE="Downloaded";
    private RecyclerView rvDownload;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootview= inflater.inflate(R.layout.download_fragment,container,false);
        rvDownload=rootview.findViewById(R.id.rvDownload);

        AdView adView = rootview.findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        rvDownload.setHasFixedSize(true);
        RecyclerView.LayoutManager rlm=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        rvDownload.setLayoutManager(rlm);

        // An empty list is still passed to the adapter, so a missing or unreadable folder shows an
        // empty screen rather than failing.
        ArrayList<DownloadModel> data = prepareData();
        DownloadAdapter adapter = new DownloadAdapter(data, getContext());
        rvDownload.setAdapter(adapter);

        return rootview;
    }

    private ArrayList<DownloadModel> prepareData(){

        // The path is the external storage root, then Music, then the app_name string:
        // <root>/Music/<app name>. Creating the folder here means listFiles reads an existing
        // folder on first run.
        File f = new File(Environment.getExternalStorageDirectory() + "/Music/" + getContext().getResources().getString(R.string.app_name));
        if(!f.exists()){
            f.mkdirs();
        }
        File[] files = f.listFiles();
        ArrayList<DownloadModel> downloadModels = new ArrayList<>();
        // listFiles() returns null when the folder can't be read
        if(files == null){
            return downloadModels;
        }
        // Entries come in listFiles order, which is unsorted, and subfolders are listed like
        // files.
        for(int i=0 ; i<files.length;i++){
            DownloadModel downloadModel = new DownloadModel();
            downloadModel.setName(files[i].getName());
            downloadModels.add(downloadModel);
        }
        return downloadModels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes no arguments, so the fragment is created without a bundle.
     */
    public static DownloadFragment newInstance()
    {
        return new DownloadFragment();
    }


}
