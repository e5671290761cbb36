/*
 * Checks PlayActivity against Robolectric's ShadowMediaPlayer. A registered source is prepared and
 * starts by itself, the button pauses and resumes it, and a source whose setDataSource throws
 * IOException shows the error toast. The player is read from the activity's private field
 * "mediaPlayer" by reflection, so renaming that field breaks these tests.
 */
package dev.kansas.freemp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.TextView;

import dev.kansas.freemp3musicdownload.activity.PlayActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private static final String LINK = "http://laguaz.net/mp3/amber-lane-whiskey-heart.mp3";

    /**
     * setup runs onCreate, so prepareAsync has already been called by the time this returns.
     */
    private static PlayActivity play(String link) {
        Intent intent = new Intent().putExtra("xlink", link).putExtra("xtitle", "Whiskey Heart");
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    @Test
    public void streamPlaysAndButtonPausesAndResumes() {
        // The host's media player plays what is registered with it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlayActivity activity = play(LINK);
        assertEquals("Whiskey Heart", ((TextView) activity.findViewById(R.id.playTitle)).getText().toString());
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        // The player reports playing only after the prepared callback has called start; until
        // waits for that.
        TestSupport.until(player::isPlaying);
        assertEquals(DataSource.toDataSource(LINK), shadowOf(player).getDataSource());

        Button button = activity.findViewById(R.id.btnPlay);
        button.performClick();
        assertFalse(player.isPlaying());
        // After a pause the label names the next action.
        assertEquals("Play", button.getText().toString());
        button.performClick();
        TestSupport.until(player::isPlaying);
        assertEquals("Pause", button.getText().toString());
    }

    @Test
    public void sourceThatFailsShowsError() {
        String broken = "/sdcard/Music/missing.mp3";
        // Makes setDataSource throw for this path, so the catch in onCreate shows the toast rather
        // than the error listener.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        PlayActivity activity = play(broken);
        // Both failure paths show the same string resource.
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
