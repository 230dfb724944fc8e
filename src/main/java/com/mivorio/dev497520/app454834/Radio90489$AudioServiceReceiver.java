/*
 * Turns the playback service's broadcasts into updates of the Radio90489 screen, acting only while
 * that screen's list is the one the service plays. STATE_CHANGED sets the title, play and pause
 * buttons, blink timer and progress for the new state. POSITION_CHANGED moves the seek bar and
 * time text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows the error message as the
 * title. It works only through the activity's package-level fields and methods; the activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90489$AudioServiceReceiver extends BroadcastReceiver {
    final Radio90489 radio;

    /**
     * Keeps the activity whose fields and views every branch reads and updates.
     */
    public Radio90489$AudioServiceReceiver(final Radio90489 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts about another playlist are ignored entirely, so a service playing a different
        // list does not change this screen's buttons or title.
        if (this.radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
                final String stateText = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
                intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is absent or does not name a PlaybackState
                // constant, so the sender must put the enum name there.
                final PlaybackState state = PlaybackState.valueOf(stateText);
                switch (state) {
                    case Preparing: {
                        // A new track is starting, so the progress left from the previous track is
                        // reset here rather than waiting for the first POSITION_CHANGED.
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopBlinkTimer();
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        this.radio.resetProgress();
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.stopBlinkTimer();
                        // The title is blanked on stop unless it already reads no_track, so a
                        // no-track message is kept; a null statusText also leaves the title
                        // unchanged.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        this.radio.updateNowPlaying();
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopBlinkTimer();
                        break;
                    }
                    case Paused: {
                        this.radio.updatePlayPauseButtons(false);
                        // Paused starts the blink timer that Preparing, Stopped and Playing each
                        // stop.
                        this.radio.startBlinkTimer();
                        break;
                    }
                    default:
                        break;
                }
                // Each state change redraws the list rows.
                final BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is updated even when no seek bar is cached; a missing
                // SEEK_POSITION counts as 0 and shows as 0:00.
                if (this.radio.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. Non-empty text is blanked instead while
                // the service is stopped and the title does not already read no_track, matching
                // the Stopped case.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.radio.getString(R.string.no_track);
                } else if (this.radio.audioService != null && this.radio.audioService.getState() == PlaybackState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                this.radio.setTrackTitle(nowPlaying);
            } else if (!"com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED takes no branch, so this block is reached only by ERROR; a null
                // message leaves the title unchanged.
                final String error = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
                if (error != null) {
                    this.radio.setTrackTitle(error);
                }
            }
        }
    }
}
