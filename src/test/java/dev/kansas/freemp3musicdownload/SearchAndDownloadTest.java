/*
 * Follows search and download under Robolectric against SiteServer. SearchActivity is opened with
 * a term in "xs", then a new term is submitted through the SearchBox and a result is followed to
 * DownloadingActivity. DownloadingActivity must resolve a song page to its mp3 and pass it on to
 * DownloadActivity. DownloadActivity's dialog is checked for the DownloadManager choice, including
 * title and destination, for the browser choice, and for the error toast when the link is empty. A
 * final test checks that an artist page the server does not serve shows the error toast.
 */
package dev.kansas.freemp3musicdownload;

import static dev.kansas.freemp3musicdownload.TestSupport.rowText;
import static dev.kansas.freemp3musicdownload.TestSupport.rows;
import static dev.kansas.freemp3musicdownload.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.quinny898.library.persistentsearch.SearchBox;

import dev.kansas.freemp3musicdownload.activity.DetailActivity;
import dev.kansas.freemp3musicdownload.activity.DownloadActivity;
import dev.kansas.freemp3musicdownload.activity.DownloadingActivity;
import dev.kansas.freemp3musicdownload.activity.SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SearchAndDownloadTest {

    @BeforeClass
    public static void startSite() throws Exception {
        // Started once for the class; every test here fetches pages from it.
        SiteServer.start();
    }

    @Test
    public void searchShowsLaunchTermThenReplacesWithSubmittedTerm() {
        Intent intent = new Intent().putExtra("xs", "whiskey");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The launch term "whiskey" yields six rows.
        RecyclerView results = rows(search.findViewById(R.id.recyclerView), 6);
        assertEquals(6, results.getAdapter().getItemCount());
        assertEquals("Amber Lane - Whiskey Heart", rowText(results, 0));

        SearchBox searchBox = search.findViewById(R.id.searchbox);
        searchBox.setText("amber lane");
        // Simulates the keyboard's search key, which makes the SearchBox call onSearch with the
        // typed text.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting on both the count and a row's text makes sure the list shows the new term's
        // results, not the old ones.
        until(() -> results.getAdapter().getItemCount() == 3 && rowText(results, 1).equals("Amber Lane - Highway River"));

        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent downloading = shadowOf(search).getNextStartedActivity();
        assertEquals(DownloadingActivity.class.getName(), downloading.getComponent().getClassName());
        assertEquals("song/amber-lane-highway-river", downloading.getStringExtra("xlink"));
        // The title travels in "xjudul" for this screen, where other screens use "xtitle".
        assertEquals("Amber Lane - Highway River", downloading.getStringExtra("xjudul"));
    }

    @Test
    public void songPageResolvesToItsMp3() {
        Intent intent = new Intent().putExtra("xlink", "song/amber-lane-highway-river")
                .putExtra("xjudul", "Amber Lane - Highway River");
        DownloadingActivity downloading = Robolectric.buildActivity(DownloadingActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. The wait ends once the
        // page fetch has finished and the next screen has been started.
        until(() -> (next[0] = shadowOf(downloading).getNextStartedActivity()) != null);
        assertEquals(DownloadActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://laguaz.net/mp3/amber-lane-highway-river.mp3", next[0].getStringExtra("xlink"));
        assertEquals("Amber Lane - Highway River", next[0].getStringExtra("xtitle"));
    }

    @Test
    public void downloadGoesDirectOrToBrowser() {
        String link = "http://laguaz.net/mp3/amber-lane-highway-river.mp3";
        Intent intent = new Intent().putExtra("xlink", link).putExtra("xtitle", "Amber Lane - Highway River");
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();

        download.findViewById(R.id.btnDownload).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.btnDirect).performClick();
        DownloadManager manager = (DownloadManager) download.getSystemService(Context.DOWNLOAD_SERVICE);
        // The direct choice enqueues exactly one download.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(link), shadowOf(request).getUri());
        // The download title is the song title with ".mp3" appended.
        assertEquals("Amber Lane - Highway River.mp3", shadowOf(request).getTitle().toString());
        // Saved in the folder that the Downloaded tab lists.
        String saved = "/Music/" + download.getString(R.string.app_name) + "/Amber Lane - Highway River.mp3";
        // Only the end of the path is compared, because the external storage root depends on the
        // environment.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(saved));

        // The dialog is still usable after the first choice, so the second button is pressed on
        // it.
        choose.findViewById(R.id.btnBrowser).performClick();
        Intent browser = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());
    }

    @Test
    public void linkThatCannotBeOpenedShowsError() {
        // With activity checks on, starting an intent that nothing can handle throws, as it would
        // on a device with no matching app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent().putExtra("xlink", "").putExtra("xtitle", "Amber Lane - Highway River");
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        download.findViewById(R.id.btnDownload).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        for (int button : new int[] {R.id.btnDirect, R.id.btnBrowser}) {
            // Cleared before each button, so each toast is checked on its own rather than left
            // over from the previous click.
            ShadowToast.reset();
            choose.findViewById(button).performClick();
            assertEquals(download.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        }
        DownloadManager manager = (DownloadManager) download.getSystemService(Context.DOWNLOAD_SERVICE);
        // The empty link led to no enqueued download.
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void pageThatFailsShowsError() {
        // The site server does not serve this path, so the page request fails.
        Intent intent = new Intent().putExtra("xlink", "artist/nobody").putExtra("xtitle", "Nobody");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The error arrives only after the background fetch fails, so the test waits for the
        // toast.
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
