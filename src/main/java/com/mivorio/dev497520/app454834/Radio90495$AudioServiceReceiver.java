/*
 * Keeps the list activity's playback controls in step with broadcasts from the audio service. It
 * reads and writes the activity's package-visible fields and calls its helpers directly. A state
 * change sets the play and pause buttons, the progress updater and the track title, then redraws
 * the list. A position change moves the seek bar and the time text. Now-playing text and error
 * messages go to the title. Every broadcast is dropped unless the service holds the activity's
 * playlist.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives state, position, text and error broadcasts from AudioService.
 */
public class Radio90495$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity that registered this receiver; it is given in the constructor and never
     * replaced.
     */
    final Radio90495 activity;

    public Radio90495$AudioServiceReceiver(Radio90495 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action selects one branch; an action that matches none of them falls through without
        // effect.
        String action = intent.getAction();

        // Ignore broadcasts unless we're playing this playlist.
        if (!activity.isPlayingThisPlaylist()) return;

        if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
            intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
            // PlaybackState is switched on as an enum, so valueOf throws IllegalArgumentException
            // for an unknown name and NullPointerException when the STATE extra is missing.
            PlaybackState mState = PlaybackState.valueOf(stateString);

            switch (mState) {
                // Playing: the title and time are refreshed from the service, and the pause button
                // replaces the play button.
                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayButtons(true);
                    activity.stopProgressUpdater();
                    break;
                // Paused: the play button comes back. updatePlayButtons(false) always yields the
                // play icon, whatever the service is doing.
                case Paused:
                    activity.updatePlayButtons(false);
                    activity.startProgressUpdater();
                    break;
                // Stopped: the seek bar and time go back to zero. The title is blanked only when
                // it is not already the no_track text, so that placeholder is kept.
                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayButtons(false);
                    activity.stopProgressUpdater();
                    //just clear the title, don't turn on the marquee view here
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                // Preparing: the title comes from the service's now-playing text if the service is
                // available. The buttons show pause, and the position display restarts at 0:00
                // before any POSITION_CHANGED arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayButtons(true);
                    activity.stopProgressUpdater();
                    // seekBar is null after the activity's onStop until resetProgress looks it up
                    // again, so it is checked here.
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;
                default:
                    break;
            }

            // Update the data in the ListView when the state changes.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // The adapter is null until refreshList has set one.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
            // The time text is updated whether or not the seek bar exists. A missing SEEK_POSITION
            // extra counts as position 0.
            if (activity.seekBar != null) {
                int pos = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(pos);
                activity.setTimeText(TimeFormatter.format(pos));
            } else {
                int pos = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
                activity.setTimeText(TimeFormatter.format(pos));
            }
        } else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
            // A missing or empty text is replaced by the no_track placeholder, so the title is
            // never left blank by this branch.
            if (text == null || text.length() == 0) {
                text = activity.getString(R.string.no_track);
            } else {
                // A non-empty text is still blanked when the service reports Stopped and the title
                // is not the no_track text.
                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    //just clear the title, don't turn on the marquee view
                    text = "";
                }
            }
            // setTrackTitle also stores the text in statusText, which the checks above compare
            // against.
            activity.setTrackTitle(text);
        } else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
            // Track changes need no handling here.
        } else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
            // An error broadcast without a message leaves the title unchanged.
            String msg = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
            if (msg != null) {
                activity.setTrackTitle(msg);
            }
        }
    }
}
