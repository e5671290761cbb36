/*
 * Resolves a song page into its download address. It fetches BASE_URL plus the "xlink" extra on a
 * background task and reads the href of the tabService link inside ".wrap-content". It then
 * replaces itself with DownloadActivity, passing that address on together with the title. The
 * title arrives here as "xjudul" and is passed on under the key "xtitle".
 */
package dev.kansas.freemp3musicdownload.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.kansas.freemp3musicdownload.Config;
import dev.kansas.freemp3musicdownload.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DownloadingActivity extends AppCompatActivity {

    private String xlink;
    private String xjudul;
    private AdView banner1, banner2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);

        banner1 = findViewById(R.id.banner1);
        banner2 = findViewById(R.id.banner2);
        AdRequest adRequest = new AdRequest.Builder().build();
        banner1.loadAd(adRequest);
        banner2.loadAd(adRequest);

        xlink = getIntent().getStringExtra("xlink");
        xjudul = getIntent().getStringExtra("xjudul");

        new DataSync().execute();
    }

    private class DataSync extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // This fetch sends its own user agent and referrer instead of the Config values
                // that DetailActivity uses.
                Document doc = Jsoup.connect(Config.BASE_URL + xlink)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://laguaz.net")
                        .get();

                Elements linkreg = doc.select(".wrap-content").select("a[id=tabService]");
                // attr on Elements returns the first match's value, or an empty string when
                // nothing matches. An empty address still opens DownloadActivity, where the direct
                // download then shows the error.
                String donlot = linkreg.attr("href");

                Intent downloadIntent = new Intent(DownloadingActivity.this, DownloadActivity.class);
                downloadIntent.putExtra("xlink", donlot);
                downloadIntent.putExtra("xtitle", xjudul);
                // The next screen is started and this one finished directly from doInBackground.
                // On any exception a log line is written, the error shows and this screen stays
                // open.
                startActivity(downloadIntent);
                finish();
            } catch (Exception e) {
                Log.d("TAG", "doInBackground: error");
                // The task is on a worker thread, so the toast is posted to the main thread.
                runOnUiThread(() -> Toast.makeText(DownloadingActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show());
            }

            // The result is never used; onPostExecute adds nothing beyond the default.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
