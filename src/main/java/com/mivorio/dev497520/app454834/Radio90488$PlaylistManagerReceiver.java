/*
 * Reacts to Radio90488_PlaylistManager broadcasts for the radio activity. A loaded or expanded
 * result is read from Radio90488_PlaylistManager.getCurrentPlaylist and becomes the activity's
 * playlist, with repeat forced off and the previous playlist mode kept. That playlist is handed to
 * the audio service and shown in the list. A failed load starts an expansion, and the expansion
 * result or an expansion error ends the refresh spinner.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90488$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio90488 radio;

   public Radio90488$PlaylistManagerReceiver(Radio90488 r) {
      radio = r;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String statusText;

      if ("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         boolean isServicePlaylist;

         // Computed before radio.playlist is replaced, so it tells whether the service had no
         // playlist or held the old one; only then is the service switched to the new playlist
         // below.
         isServicePlaylist = (radio.audioService != null &&
            (radio.audioService.getPlaylist() == null ||
               radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));

         RepeatMode repeatMode;
         PlaylistMode playlistMode;
         repeatMode = RepeatMode.OFF;
         // Also read before the swap, so the new playlist inherits the old one's mode, or the
         // service's, or SEQUENTIAL when neither exists.
         playlistMode = radio.getPlaylistMode();

         Playlist current = Radio90488_PlaylistManager.getCurrentPlaylist();

         if (current != null) {
            radio.playlist = current;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setPlaylistMode(playlistMode);

            radio.bindServicePlaylist(radio.playlist);
            radio.updateList(radio.getListView());
            // After a load the playlist is saved back through the manager as
            // Radio90488_playlist.json.
            radio.savePlaylist();

            if (isServicePlaylist) {
               radio.audioService.setPlaylist(radio.playlist);
               radio.audioService.syncPlaylist();
            }

            // Update now playing text
            radio.updateNowPlaying();

            // If the service is paused on this playlist, the blink timer is started again, as the
            // Paused state handler in the service receiver does.
            if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
               radio.audioService.getState() == PlaybackState.Paused) {
               if (radio.progressTimer != null) {
                  radio.progressTimer.start();
               }
            }
         }
      } else if ("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
         .equals(action)) {
         // Falls back to expanding the playlist from resources; expandPlaylist also starts the
         // refresh spinner that the expanded or error broadcast stops.
         radio.expandPlaylist();
      } else if ("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
         .equals(action)) {
         boolean isServicePlaylist;

         isServicePlaylist = (radio.audioService != null &&
            (radio.audioService.getPlaylist() == null ||
               radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));

         RepeatMode repeatMode;
         PlaylistMode playlistMode;
         repeatMode = RepeatMode.OFF;
         playlistMode = radio.getPlaylistMode();

         Playlist current = Radio90488_PlaylistManager.getCurrentPlaylist();

         if (current != null) {
            radio.playlist = current;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setPlaylistMode(playlistMode);

            radio.bindServicePlaylist(radio.playlist);
            radio.updateList(radio.getListView());

            if (isServicePlaylist) {
               radio.audioService.setPlaylist(radio.playlist);
               radio.audioService.syncPlaylist();
            }
         }

         // Runs even when the manager has no current playlist, so the spinner is cleared in that
         // case too.
         radio.stopRefreshProgress();
      } else if ("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.ERROR".equals(action)) {
         statusText = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");

         if (statusText != null) {
            // valueOf throws IllegalArgumentException for a STATUS string that is not a
            // PlaylistStatus name; only ERROR_EXPANDING has an effect.
            PlaylistStatus status = PlaylistStatus.valueOf(statusText);

            switch (status) {
               case ERROR_EXPANDING:
                  radio.stopRefreshProgress();
                  break;
               default:
                  break;
            }
         }
      }
   }

}
