/*
 * Helpers that poll a condition while pumping Robolectric's main looper, letting real background
 * threads, such as the app's network work, finish and deliver results. until is the core helper:
 * tab and rows both loop on it, and the tests use it to wait for started activities. tab pages the
 * main screen's ViewPager and returns a fragment's view once it exists. rows and rowText read the
 * list rows.
 */
package dev.kansas.freemp3musicdownload;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dev.kansas.freemp3musicdownload.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting for background work under Robolectric, and reaching the main screen's tabs. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // A fixed 20-second cap in total; on expiry the test fails with an AssertionError instead
        // of hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Advancing the looper by 20 ms runs main-thread work posted by background threads;
            // the real sleep that follows gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Selects the tab at position and returns the view of its fragment, of the given type. */
    public static View tab(MainActivity main, int position, Class<? extends Fragment> type) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        Fragment[] found = new Fragment[1];
        until(() -> {
            // The manager may hold more fragments than the pager's; a match counts only once its
            // view exists, because that view is what tab() returns.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    /** Waits until the list shows at least count rows, laid out. */
    public static RecyclerView rows(RecyclerView list, int count) {
        // Also requires a bound view holder at position 0, not just adapter items, so row views
        // can be read straight afterwards.
        until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() >= count
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** The text of a row, as card_detail shows it. */
    public static String rowText(RecyclerView list, int position) {
        // Only position 0 is guaranteed a view holder by rows(); for a row with none, this call
        // fails with a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.judulDetail)).getText().toString();
    }
}
