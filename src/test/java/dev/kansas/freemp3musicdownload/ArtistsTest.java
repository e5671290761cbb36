/*
 * Drives the artists tab and the artist detail screen under Robolectric against SiteServer, which
 * is started once for the class. The first test checks the 14 cards of page 1, the intent a card
 * tap starts, and that scrolling to the last card loads the remaining six. The second opens
 * DetailActivity directly and follows a track through its choice dialog to PlayActivity. The third
 * holds background tasks until the screen is destroyed, then runs them, and passes only if nothing
 * throws.
 */
package dev.kansas.freemp3musicdownload;

import static dev.kansas.freemp3musicdownload.TestSupport.rowText;
import static dev.kansas.freemp3musicdownload.TestSupport.rows;
import static dev.kansas.freemp3musicdownload.TestSupport.tab;
import static dev.kansas.freemp3musicdownload.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import dev.kansas.freemp3musicdownload.activity.DetailActivity;
import dev.kansas.freemp3musicdownload.activity.MainActivity;
import dev.kansas.freemp3musicdownload.activity.PlayActivity;
import dev.kansas.freemp3musicdownload.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    @BeforeClass
    public static void startSite() throws Exception {
        // One server serves every test in this class: 20 artists in total, 14 on the first page.
        SiteServer.start();
    }

    @Test
    public void artistsTabPagesOnScrollAndOpensArtist() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 0 is the artists tab. The grid is expected to fill with the 14 cards of page 1.
        RecyclerView grid = rows(tab(main, 0, HomeFragment.class).findViewById(R.id.homeRv), 14);
        assertEquals(14, grid.getAdapter().getItemCount());
        TextView name = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleArtist);
        assertEquals("Amber Lane", name.getText().toString());

        // The listener set in bind captured this card's own artist, so position 0 gives Amber
        // Lane's link and title.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("artist/amber-lane", detail.getStringExtra("xlink"));
        assertEquals("Amber Lane", detail.getStringExtra("xtitle"));

        // Reaching the end of page 1 loads page 2, which holds the last 6 of the 20 artists.
        grid.scrollToPosition(13);
        // Position 13 is the last of the 14 cards. Reaching it loads page 2, so the count becomes
        // 14 + 6 = 20.
        until(() -> grid.getAdapter().getItemCount() == 20);
    }

    @Test
    public void artistDetailListsTracksAndPlaysOne() {
        // These are the same extras a card tap puts on its intent, so the detail screen is tested
        // without going through the grid.
        Intent intent = new Intent().putExtra("xlink", "artist/amber-lane").putExtra("xtitle", "Amber Lane");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        CollapsingToolbarLayout toolbar = detail.findViewById(R.id.collapsing_toolbar);
        // The collapsing toolbar title comes from "xtitle".
        assertEquals("Amber Lane", toolbar.getTitle().toString());
        RecyclerView tracks = rows(detail.findViewById(R.id.rvDetail), 3);
        assertEquals(3, tracks.getAdapter().getItemCount());
        assertEquals("Whiskey Heart", rowText(tracks, 0));

        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Item 0 of the track's dialog starts PlayActivity, with the resolved mp3 link in "xlink".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://laguaz.net/mp3/amber-lane-whiskey-heart.mp3", play.getStringExtra("xlink"));
        assertEquals("Whiskey Heart", play.getStringExtra("xtitle"));
    }

    @Test
    public void coverArrivingAfterDetailClosesIsDropped() {
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask submitted is added to this list instead of being run, so its result can
        // only be delivered after the activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent intent = new Intent().putExtra("xlink", "artist/amber-lane").putExtra("xtitle", "Amber Lane");
        Robolectric.buildActivity(DetailActivity.class, intent).setup().pause().stop().destroy();
        // Runs the held work after destroy. The test passes only if delivering the cover to a
        // destroyed screen throws nothing.
        held.forEach(Runnable::run);
        // Drains the callbacks posted to the main thread, which is where the held tasks deliver
        // their results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
