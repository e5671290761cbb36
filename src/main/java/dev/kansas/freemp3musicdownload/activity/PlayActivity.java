/*
 * Plays the single source passed in "xlink" and labels it with "xtitle". onCreate gives the source
 * to MediaPlayer and prepares it asynchronously, and the prepared listener starts playback. If
 * setDataSource throws, or the player reports an error later, the same error toast is shown. The
 * button toggles between pause and resume based on the player's current state, and onDestroy
 * releases the player.
 */
package dev.kansas.freemp3musicdownload.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dev.kansas.freemp3musicdownload.R;

import java.io.IOException;

/**
 * Plays "xlink", a stream URL or a downloaded file's path, and shows "xtitle". The one button
 * pauses and resumes.
 */
public class PlayActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView playTitle;
    private Button btnPlay;
    private MediaPlayer mediaPlayer;
    private String xlink;
    private String xtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        playTitle = findViewById(R.id.playTitle);
        btnPlay = findViewById(R.id.btnPlay);

        xlink = getIntent().getStringExtra("xlink");
        xtitle = getIntent().getStringExtra("xtitle");
        playTitle.setText(xtitle);
        btnPlay.setOnClickListener(this);

        mediaPlayer = new MediaPlayer();
        // Playback starts inside the prepared callback, not right after prepareAsync, so start is
        // never called on a player that is still preparing.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            showError();
            // Returning true marks the error as handled, so MediaPlayer does not also report the
            // failure as a completion.
            return true;
        });
        try {
            mediaPlayer.setDataSource(xlink);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            showError();
        }
    }

    private void showError() {
        Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPlay:
                // The label names the next action: pausing sets it to "Play" and resuming sets it
                // to "Pause".
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlay.setText("Play");
                } else {
                    mediaPlayer.start();
                    btnPlay.setText("Pause");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player. The field must not be used after this point.
        mediaPlayer.release();
    }
}
