/*
 * Covers the remaining tabs of MainActivity under Robolectric against SiteServer. The top-songs
 * tab shows 50 rows, and item 1 of a row's dialog starts DownloadActivity with the mp3 link. The
 * new-songs tab lists its rows in the site's newest-first order. The downloads tab lists a file
 * created in Music/<app name> on external storage. Item 0 starts PlayActivity with the file's
 * path, and item 1 shows the error toast when no app can open a folder. Finally, the captured play
 * intent is replayed to show that the file actually plays.
 */
package dev.kansas.freemp3musicdownload;

import static dev.kansas.freemp3musicdownload.TestSupport.rowText;
import static dev.kansas.freemp3musicdownload.TestSupport.rows;
import static dev.kansas.freemp3musicdownload.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import dev.kansas.freemp3musicdownload.activity.DownloadActivity;
import dev.kansas.freemp3musicdownload.activity.MainActivity;
import dev.kansas.freemp3musicdownload.activity.PlayActivity;
import dev.kansas.freemp3musicdownload.fragment.DownloadFragment;
import dev.kansas.freemp3musicdownload.fragment.NewSongFragment;
import dev.kansas.freemp3musicdownload.fragment.TopSongFragment;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    @BeforeClass
    public static void startSite() throws Exception {
        // Started once and shared by every test in the class.
        SiteServer.start();
    }

    @Test
    public void topSongsListMostPlayedAndDownloadOpensDownloadScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 is the top-songs tab, and its first page holds 50 rows.
        RecyclerView list = rows(tab(main, 1, TopSongFragment.class).findViewById(R.id.rvSongs), 50);
        assertEquals(50, list.getAdapter().getItemCount());
        assertEquals("Lonesome Creek - Highway Road", rowText(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Item 1 of the row's dialog is the download choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://laguaz.net/mp3/lonesome-creek-highway-road.mp3", download.getStringExtra("xlink"));
        assertEquals("Lonesome Creek - Highway Road", download.getStringExtra("xtitle"));
    }

    @Test
    public void newSongsListNewestFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = rows(tab(main, 2, NewSongFragment.class).findViewById(R.id.rvSongs), 2);
        // The first two rows must appear in the site's newest-first order.
        assertEquals("Tumbleweed Sky - Southern Fire", rowText(list, 0));
        assertEquals("Quincy Hale - Midnight Radio", rowText(list, 1));
    }

    @Test
    public void downloadedFileIsListedAndPlays() throws Exception {
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        // This is the same folder DownloadActivity saves into.
        File folder = new File(Environment.getExternalStorageDirectory(), "Music/" + appName);
        // mkdirs returns false when the folder already exists, so isDirectory accepts a folder
        // left by an earlier run.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File song = new File(folder, "Amber Lane - Summer Home.mp3");
        // createNewFile returns false if the file already exists, so the assertion requires a
        // fresh file.
        assertTrue(song.createNewFile());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 3 reaches TabAdapter's default branch, which is the downloads tab. One file
        // gives one row.
        RecyclerView list = rows(tab(main, 3, DownloadFragment.class).findViewById(R.id.rvDownload), 1);
        assertEquals(song.getName(), rowText(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // A local file is passed by its absolute path, in the same extra that PlayActivity streams
        // from.
        assertEquals(song.getPath(), play.getStringExtra("xlink"));

        // With no app on the device that opens a folder, the error shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Item 1 asks to open the folder, which fails with no app to handle it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // The host's media player plays what is registered with it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Replays the captured intent, so PlayActivity receives exactly what the row sent.
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        // Playing only begins after preparation completes and the prepared listener calls start.
        TestSupport.until(mediaPlayer::isPlaying);
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(mediaPlayer).getDataSource());
    }
}
