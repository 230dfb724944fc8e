/*
 * Mirrors the audio service's broadcasts onto the owning activity's playback controls. onReceive
 * drops every broadcast unless the service is playing the activity's own playlist, then branches
 * on the action string. State changes set the play and pause buttons, seek bar, time text and
 * blink timer and then redraw the list rows. Position updates move the seek bar and the time text,
 * and now-playing text and error messages go to the track title. All state it touches lives in the
 * owner's package-visible fields, and the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

class Radio90493$AudioServiceReceiver extends BroadcastReceiver {

    final Radio90493 owner;

    public Radio90493$AudioServiceReceiver(Radio90493 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // With no bound service, no playlist, or a service on a different playlist, every
        // broadcast is ignored, so this screen only reflects playback of its own list.
        if (!owner.isServicePlayingPlaylist()) {
            return;
        }

        if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
            // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
            // constant and NullPointerException when the extra is missing, so senders must include
            // a valid state name.
            PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE"));
            // player type is read but not used
            intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
            switch (state) {
               case Preparing: {
                  if (owner.audioService != null) {
                     owner.setTrackTitle(owner.audioService.getNowPlayingText());
                  }
                  // updatePlayButtons ANDs this flag with isServicePlayingPlaylist, so true shows
                  // the pause button in place of play.
                  owner.updatePlayButtons(true);
                  // After the blink timer stops, the time view is set visible so it does not stay
                  // in whatever visibility the last blink left it.
                  if (owner.blinkTimer != null && (owner.timeCurrentView != null)) {
                     owner.blinkTimer.stop();
                     owner.timeCurrentView.setVisibility(View.VISIBLE);
                  }
                  if (owner.seekBar != null) {
                     owner.seekBar.setProgress(0);
                  }
                  owner.setTimeText("0:00");
                  break;
               }

               case Playing:
                  // updatePlaybackUi refreshes the time and, while the service reports playing,
                  // schedules positionUpdater 1000 ms later.
                  owner.updatePlaybackUi();
                  owner.updatePlayButtons(true);
                  if (owner.blinkTimer != null && (owner.timeCurrentView != null)) {
                     owner.blinkTimer.stop();
                     owner.timeCurrentView.setVisibility(View.VISIBLE);
                  }
                  break;

               // Only Paused starts the blink timer. The other handled states stop it and make the time
               // view visible again.
               case Paused: {
                  owner.updatePlayButtons(false);
                  if (owner.blinkTimer != null) {
                     owner.blinkTimer.start();
                  }
                  break;
               }

               case Stopped: {
                  // onStop clears the seek bar reference, so it is looked up again before being
                  // reset to zero.
                  if (owner.seekBar == null) {
                     owner.seekBar = (SeekBar) owner.findViewById(R.id.seekbar);
                  }
                  if (owner.seekBar != null) {
                     owner.seekBar.setProgress(0);
                  }
                  owner.setTimeText("0:00");
                  owner.updatePlayButtons(false);
                  if (owner.blinkTimer != null && (owner.timeCurrentView != null)) {
                     owner.blinkTimer.stop();
                     owner.timeCurrentView.setVisibility(View.VISIBLE);
                  }
                  // statusText holds the last text passed to setTrackTitle; the title is blanked
                  // unless it already shows the no-track string.
                  if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                     owner.setTrackTitle("");
                  }
                  break;
               }

               default:
                  // ignore; no-op
                  break;
            }
            // Reached after every state, including the default branch, so the rows always redraw
            // on a STATE_CHANGED broadcast.
            BaseAdapter listAdapter = (BaseAdapter) owner.getListAdapter();
            if (listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
            // Both branches set the time text from SEEK_POSITION, which is 0 when the extra is
            // absent; only the seek bar update needs the bar to exist.
            if (owner.seekBar != null) {
               int time = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
               owner.seekBar.setProgress(time);
               owner.setTimeText(TimeFormatter.format(time));
            } else {
               int time = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
               owner.setTimeText(TimeFormatter.format(time));
            }
        } else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
            // A missing or empty text shows the no-track string. Otherwise, while the service is
            // stopped, the text is replaced by an empty title unless the title currently shows the
            // no-track string.
            if ((text == null) || (text.length() == 0)) {
               text = owner.getString(R.string.no_track);
            } else if (owner.audioService != null && owner.audioService.getState() == PlaybackState.Stopped) {
               if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                 text = "";
               }
            }
            owner.setTrackTitle(text);
        } else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {

        } else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the title unchanged.
            if (message != null) {
               owner.setTrackTitle(message);
            }
        }
    }
}
