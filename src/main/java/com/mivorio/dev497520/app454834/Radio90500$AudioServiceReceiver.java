/*
 * Mirrors AudioService broadcasts onto the radio activity by writing to its package-private fields
 * and calling its update methods. A broadcast is dropped unless the activity's playlist is the one
 * the service is playing. State changes switch the play and pause buttons, the blink timer, the
 * time text and the seek bar, and then redraw the list. Position, now-playing text and error
 * broadcasts only change the time or the title. The activity registers this receiver in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90500$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views and fields this receiver updates; it is set once in the
     * constructor.
     */
    final Radio90500 radio;

    public Radio90500$AudioServiceReceiver(Radio90500 relatedRadio) {
        radio = relatedRadio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked for each broadcast, so a service that is playing some other playlist cannot
        // change this screen's controls or title.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
                intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to be the exact name of a PlaybackState constant;
                // a missing or unknown name throws before the switch is reached.
                switch (PlaybackState.valueOf(state)) {
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        // Undoes the Paused case: the blink timer stops and the time view is left
                        // visible. Nothing happens here when either of them is still null.
                        if (radio.blinkTimer != null && radio.timeCurrentView != null) {
                            radio.blinkTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        radio.updatePlayButtons(false);
                        if (radio.blinkTimer != null) radio.blinkTimer.start();
                        break;
                    case Stopped:
                        // onStop clears the seek bar field, so it is looked up again here before
                        // it is reset to 0.
                        if (radio.seekBar == null)
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        if (radio.seekBar != null) radio.seekBar.setProgress(0);
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        if (radio.blinkTimer != null && radio.timeCurrentView != null) {
                            radio.blinkTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The no_track message stays in place; any other title is blanked once
                        // playback stops.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Preparing is treated as playing, so the pause button shows while the track
                    // loads and the position restarts at 0:00.
                    case Preparing:
                        boolean isPlaying = true;
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(isPlaying);
                        if (radio.blinkTimer != null && radio.timeCurrentView != null) {
                            radio.blinkTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) radio.seekBar.setProgress(0);
                        radio.setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Runs after every state change, the default case included, so the list redraws
                // with the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
                // The same value sets the seek bar and the time text, so both must use one unit.
                // Without a seek bar only the text changes, and a missing extra reads as 0.
                if (radio.seekBar != null) {
                    int extraPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(extraPosition);
                    radio.setTimeText(TimeFormatter.format(extraPosition));

                } else {
                    int extraPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(extraPosition));
                }
            } else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying =
                        intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no_track string rather than leaving
                // the title blank.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else if ((radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) &&
                        (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))) {
                    // Keep the title cleared while the service is stopped
                    nowPlaying = "";
                }
                radio.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
                if (errorMessage != null) radio.setTrackTitle(errorMessage);
            }
        }
    }
}
