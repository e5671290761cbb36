/*
 * Lets the user fetch the file whose full address arrives as "xlink", either by handing it to
 * another app with an ACTION_VIEW intent or by queueing it with the system DownloadManager.
 * onCreate loads two banners and wires the button. Each press builds a dialog with both choices.
 * The direct choice saves into a folder named after the app under public Music storage. The
 * "xtitle" extra gives the notification title and the file name.
 */
package dev.kansas.freemp3musicdownload.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.kansas.freemp3musicdownload.R;

import java.io.File;

public class DownloadActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnDownload;
    private AdView banner1, banner2;
    private String xlink;
    private String xtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        btnDownload = findViewById(R.id.btnDownload);
        banner1 = findViewById(R.id.banner1);
        banner2 = findViewById(R.id.banner2);
        AdRequest adRequest = new AdRequest.Builder().build();
        banner1.loadAd(adRequest);
        banner2.loadAd(adRequest);

        // Unlike the other screens, this link is used as given, not joined to the base address.
        xlink = getIntent().getStringExtra("xlink");
        xtitle = getIntent().getStringExtra("xtitle");

        btnDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDownload:
                // A fresh dialog is built on every press, and neither choice dismisses it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                View dialogView = getLayoutInflater().inflate(R.layout.choose_download, null);

                dialog.setView(dialogView);

                Button btnBrowser = dialogView.findViewById(R.id.btnBrowser);
                Button btnDirect = dialogView.findViewById(R.id.btnDirect);

                btnBrowser.setOnClickListener(view1 -> {
                    Intent donBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(xlink));
                    // With no app to open the link, the error shows.
                    try {
                        startActivity(donBrowser);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });
                btnDirect.setOnClickListener(view1 -> {
                    Uri uri = Uri.parse(xlink);
                    // Only http and https links can be queued; for any other, such as an empty
                    // link, the error shows.
                    DownloadManager.Request request;
                    try {
                        request = new DownloadManager.Request(uri);
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null title shows here as "null.mp3", because string concatenation turns
                    // null into the text null.
                    request.setTitle(xtitle + ".mp3");
                    request.setDescription("Downloading...");
                    // Lets the media scanner index the finished file, so music apps can list it.
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // The folder is created up front, but only its name is used below, because the
                    // destination is given again relative to DIRECTORY_MUSIC.
                    File souDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), getResources().getString(R.string.app_name));
                    if (!souDir.exists()) {
                        souDir.mkdirs();
                    }
                    // The first argument must be one of the standard public directories; the file
                    // goes to Music/<app name> under public external storage.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, souDir.getName() + "/" + fileNameOf(xtitle));
                    // The returned download id is not kept, so this screen never tracks progress;
                    // the system notification set above reports completion.
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                    Toast.makeText(this, "Download started on Notification..", Toast.LENGTH_SHORT).show();
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                break;
        }
    }

    /**
     * Adds ".mp3" and turns every slash or backslash into an underscore, so a title cannot add
     * folders to the path: "AC/DC - Song" becomes "AC_DC - Song.mp3".
     */
    private static String fileNameOf(String title) {
        return (title + ".mp3").replace('/', '_').replace('\\', '_');
    }
}
