/*
 * Turns AudioService broadcasts into screen updates on the radio activity by writing its
 * package-level fields and calling its helpers. A state change sets the controls, title, time and
 * blink timer for the new PlaybackState and then redraws the list. Position, now-playing-text and
 * error broadcasts update the seek bar, the time or the title. Views such as seekBar can be null
 * here, since the activity clears them in onStop and looks them up again lazily.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90488$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Activity whose fields and methods every branch updates; set once in the constructor.
    */
   final Radio90488 radio;

   public Radio90488$AudioServiceReceiver(Radio90488 r) {
      radio = r;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // First, if the message is not for this radio, then
      // ignore it.
      if (!radio.isPlayingThisPlaylist()) {
         return;
      }

      if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
         String stateName = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
         intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
         // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState
         // constant, and NullPointerException when the STATE extra is missing, so the sender must
         // include a valid name.
         PlaybackState state = PlaybackState.valueOf(stateName);

         switch (state) {
            case Preparing:
               // Preparing shows the service's now-playing text at once, marks the controls as
               // playing and resets the seek bar and time to zero for the new track.
               if (radio.audioService != null) {
                  radio.setTrackTitle(radio.audioService.getNowPlayingText());
               }
               radio.updateControls(true);

               // Stops the timer that the Paused branch starts and sets the time view back to
               // visible.
               if (radio.progressTimer != null && radio.timeCurrentView != null) {
                  radio.progressTimer.stop();
                  radio.timeCurrentView.setVisibility(View.VISIBLE);
               }

               if (radio.seekBar != null) {
                  radio.seekBar.setProgress(0);
               }
               radio.setTimeText("0:00");
               break;

            case Stopped:
               // onStop sets seekBar to null, so it is looked up again here before it is reset to
               // zero.
               if (radio.seekBar == null) {
                  radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
               }

               if (radio.seekBar != null) {
                  radio.seekBar.setProgress(0);
               }

               radio.setTimeText("0:00");
               radio.updateControls(false);

               if (radio.progressTimer != null && radio.timeCurrentView != null) {
                  radio.progressTimer.stop();
                  radio.timeCurrentView.setVisibility(View.VISIBLE);
               }
               // The title is blanked only when it is not already the no_track text, so that
               // placeholder stays on screen after a stop.
               if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                  radio.setTrackTitle("");
               }
               break;

            case Playing:
               radio.updateNowPlaying();
               radio.updateControls(true);

               if (radio.progressTimer != null && radio.timeCurrentView != null) {
                  radio.progressTimer.stop();
                  radio.timeCurrentView.setVisibility(View.VISIBLE);
               }
               break;

            case Paused:
               radio.updateControls(false);

               if (radio.progressTimer != null) {
                  radio.progressTimer.start();
               }
               break;

            default:
               break;
         }

         // Redraws the rows after every handled state change so the list reflects the new playback
         // state.
         BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      } else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
         // The same SEEK_POSITION value drives both the seek bar progress and the time text. With
         // no seek bar only the text changes, and a missing extra reads as 0.
         if (radio.seekBar != null) {
            final int position = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);

            radio.seekBar.setProgress(position);
            radio.setTimeText(TimeFormatter.format(position));
         } else {
            final int position = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);

            radio.setTimeText(TimeFormatter.format(position));
         }
      } else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
         String title = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");

         // Empty or missing text becomes the no_track string. Otherwise, while the service is
         // stopped and the shown title is not that placeholder, the title is blanked instead. For
         // example, a stopped service sending "Song" while statusText is "Old" leaves an empty
         // title.
         if (title == null || title.length() == 0) {
            title = radio.getString(R.string.no_track);
         } else if (radio.audioService != null &&
            radio.audioService.getState() == PlaybackState.Stopped &&
            radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
            title = "";
         }

         radio.setTrackTitle(title);
      } else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
         String error = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");

         // A missing error message leaves the current title unchanged.
         if (error != null) {
            radio.setTrackTitle(error);
         }
      }
   }
}
