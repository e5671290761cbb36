/*
 * Checks paging in the three list tabs against SiteServer. pagesInOrder runs one scenario per tab:
 * it makes new-thread work run inline, fails one scroll's request by pointing the HTTP proxy at a
 * closed port, then restarts the server. It then checks that the list reaches its full size, that
 * a pause and resume does not fetch a page twice, and that a recreated view loads page 1 again.
 * The last test parks background work on a TestScheduler until after destroy and checks that no
 * error reaches RxJava's global handler.
 */
package dev.kansas.freemp3musicdownload;

import static dev.kansas.freemp3musicdownload.TestSupport.rows;
import static dev.kansas.freemp3musicdownload.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import dev.kansas.freemp3musicdownload.activity.MainActivity;
import dev.kansas.freemp3musicdownload.fragment.HomeFragment;
import dev.kansas.freemp3musicdownload.fragment.NewSongFragment;
import dev.kansas.freemp3musicdownload.fragment.TopSongFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.SiteServer;

/** The three paged tabs: which page a scroll asks for after a failure, a resume or a new view. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.start();
    }

    @After
    public void restore() throws Exception {
        // Removes the scheduler and error-handler overrides each test installs, so they do not
        // carry into the next test.
        RxJavaPlugins.reset();
        // The retry step relies on requests working again after SiteServer.start. Calling it here
        // clears a failure left by a test that stopped midway.
        SiteServer.start();
    }

    private static void failRequests() throws Exception {
        // Port 0 asks for any free port. Closing the socket straight away leaves a port that
        // nothing listens on, so connections through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    private static void scrollToEnd(RecyclerView list) {
        // Jumping to the top first makes the jump to the end a real scroll, so the list's scroll
        // listener sees the end reached even when the list was already there.
        list.scrollToPosition(0);
        // 200 ms of looper time lets layout and the scroll callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The last index is count minus one; for the 14 artist cards that is 13.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void pagesInOrder(int position, Class<? extends Fragment> type, int listId, int firstPage, int all)
            throws Exception {
        // Pages load on the calling thread, so each scroll has finished once the looper is idle.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View view = tab(controller.get(), position, type);
        // firstPage is the page size and all is the total across pages, for example 14 and 20 for
        // artists.
        RecyclerView list = rows(view.findViewById(listId), firstPage);
        SwipyRefreshLayout swipes = view.findViewById(R.id.swipes);

        // A failed page stops the indicator and is asked for again on the next scroll.
        failRequests();
        scrollToEnd(list);
        // A failed load must clear the refresh indicator, or it would keep spinning.
        assertFalse(swipes.isRefreshing());
        SiteServer.start();
        scrollToEnd(list);
        // The count equals the total only if the retry asked for page 2 again rather than skipping
        // to page 3. For artists that is 14 + 6 = 20.
        assertEquals(all, list.getAdapter().getItemCount());

        // After a pause the next scroll asks for the page after the last one shown, not page 2 again.
        controller.pause().resume();
        scrollToEnd(list);
        // The count stays at the total. A repeated page would push it above the total, since pages
        // are appended.
        assertEquals(all, list.getAdapter().getItemCount());

        // A new view starts its empty list at page 1.
        controller.recreate();
        // Waits for only one row, then expects exactly one page, not the earlier total, which
        // shows the new view restarted at page 1.
        list = rows(tab(controller.get(), position, type).findViewById(listId), 1);
        assertEquals(firstPage, list.getAdapter().getItemCount());
    }

    @Test
    public void artistsPageInOrder() throws Exception {
        // Tab position, fragment class, list id, page size and total must all describe the same
        // tab.
        pagesInOrder(0, HomeFragment.class, R.id.homeRv, SiteServer.ARTISTS_PER_PAGE, SiteServer.ARTISTS.size());
    }

    @Test
    public void topSongsPageInOrder() throws Exception {
        pagesInOrder(1, TopSongFragment.class, R.id.rvSongs, SiteServer.SONGS_PER_PAGE, SiteServer.SONGS.size());
    }

    @Test
    public void newSongsPageInOrder() throws Exception {
        pagesInOrder(2, NewSongFragment.class, R.id.rvSongs, SiteServer.SONGS_PER_PAGE, SiteServer.SONGS.size());
    }

    @Test
    public void loadEndingAfterTheScreenClosesIsDropped() throws Exception {
        // New-thread work is queued on this scheduler and runs only when triggerActions is called.
        TestScheduler pending = new TestScheduler();
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> pending);
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver to a subscriber land in this list; the assertion
        // requires it to stay empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tab(controller.get(), 2, NewSongFragment.class);
        controller.pause().stop().destroy();

        // Makes the held request fail, so the error path also runs after the screen is gone.
        failRequests();
        // Runs the queued load now that the activity has been destroyed.
        pending.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
