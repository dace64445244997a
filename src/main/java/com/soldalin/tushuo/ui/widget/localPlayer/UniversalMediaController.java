/*
 * Shows the play state, the played and total time and the play position of a MediaPlayerControl,
 * and lets the user toggle playback and seek. Between attach and detach, refreshTask repeatedly
 * pulls the player's state into the views. The seek bar works on a 0–1000 scale that maps to the
 * player's duration in both directions. Until setMediaPlayer is called, clicks, seeks and
 * refreshes do nothing.
 */
package com.soldalin.tushuo.ui.widget.localPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldalin.mjuyh.R;

import java.util.Locale;

/**
 * A play/pause button, the played and total time and a seek bar for a player. It refreshes twice a
 * second while it is on screen.
 */
public class UniversalMediaController extends FrameLayout {
    private static final int REFRESH_MS = 500;

    /**
     * Null until setMediaPlayer; every use checks for null first.
     */
    private MediaController.MediaPlayerControl player;
    private final ImageView playButton;
    private final TextView currentText;
    private final TextView totalText;
    private final SeekBar seekBar;

    /**
     * Reposts itself after each run, so the single post in onAttachedToWindow keeps it going until
     * onDetachedFromWindow removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            postDelayed(this, REFRESH_MS);
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_media_controller, this, true);
        playButton = findViewById(R.id.ivMediaPlay);
        currentText = findViewById(R.id.tvMediaCurrent);
        totalText = findViewById(R.id.tvMediaTotal);
        seekBar = findViewById(R.id.sbMedia);
        // A per-mille scale: 30 s played of 120 s shows as 250.
        seekBar.setMax(1000);
        playButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            // Refreshes at once so the icon flips without waiting for the next tick.
            refresh();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Checking fromUser skips the setProgress calls made by refresh, which would
                // otherwise seek on every tick.
                if (fromUser && player != null) {
                    // The long product avoids int overflow: 3,600,000 ms × 1000 exceeds the int
                    // range. Progress 500 of 120,000 ms seeks to 60,000.
                    player.seekTo((int) ((long) player.getDuration() * progress / 1000));
                    currentText.setText(formatTime(player.getCurrentPosition()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        refresh();
    }

    private void refresh() {
        if (player == null) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // A zero or negative duration leaves the bar where it is and avoids dividing by zero.
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        // A buffer percentage of 0–100 times 10 fits the bar's 0–1000 scale.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentText.setText(formatTime(position));
        totalText.setText(formatTime(duration));
        playButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static String formatTime(int ms) {
        // Negative values show as 00:00; minutes do not roll over into hours, so 3,725,000 ms
        // gives 3725 s and shows "62:05".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(refreshTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task stops the repeating refresh once the view leaves the window.
        removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }
}
