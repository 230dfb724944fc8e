/*
 * Applies results from the playlist manager service to the owning activity. A loaded or expanded
 * playlist is read from the manager's static current playlist, gets repeat mode OFF and the
 * activity's playlist mode, replaces the activity's playlist, is handed to the audio service and
 * refills the list. A failed load starts a fresh expansion, and an expansion error hides the
 * refresh spinner.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Radio90493$PlaylistManagerReceiver extends BroadcastReceiver { 

  final Radio90493 owner;

  public Radio90493$PlaylistManagerReceiver(Radio90493 owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
     String action = intent.getAction();
     if ("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before owner.playlist is replaced: true when a bound service has no playlist or
        // is on the old list, so the new list is pushed to it below; false with no bound service.
        boolean thisIsCurrentlyPlaying = (owner.audioService != null && (owner.audioService.getPlaylist() == null || (owner.audioService.getPlaylist().isSamePlaylist(owner.playlist))));
        RepeatMode repeatMode = RepeatMode.OFF;
        // Read before the swap, so the old playlist's mode, or the service's, or SEQUENTIAL,
        // carries over to the new list.
        PlaylistMode playlistMode = owner.currentPlaylistMode();
        Playlist playlist = Radio90493_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          owner.playlist = playlist;
          owner.playlist.setRepeatMode(repeatMode);
          owner.playlist.setPlaylistMode(playlistMode);
          // Copies the service's current track and playback state into the new list when the
          // service is on the same list.
          owner.syncServicePlaylist(owner.playlist);
          owner.refreshList(owner.getListView());
          // Only a loaded list is saved again here; the expand request already asks the manager to
          // save after expanding.
          owner.savePlaylist();

          if (thisIsCurrentlyPlaying) {
             owner.audioService.setPlaylist(owner.playlist);
             owner.audioService.syncPlaylist();
          }

          owner.updatePlaybackUi();
          // When the service is paused on this playlist, the blink timer is restarted so the
          // paused display continues after the reload.
          if (owner.audioService != null && owner.isServicePlayingPlaylist()) {
             if (owner.audioService.getState() == PlaybackState.Paused) {
                if (owner.blinkTimer != null) {
                  owner.blinkTimer.start();
                }
             }
          }
       }
     } else if ("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No usable saved playlist, so build it again.
        owner.expandPlaylist();
     } else if ("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean thisIsCurrentlyPlaying = (owner.audioService != null && (owner.audioService.getPlaylist() == null || (owner.audioService.getPlaylist().isSamePlaylist(owner.playlist))));
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaylistMode playlistMode = owner.currentPlaylistMode();
        Playlist playlist = Radio90493_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          owner.playlist = playlist;
          owner.playlist.setRepeatMode(repeatMode);
          owner.playlist.setPlaylistMode(playlistMode);
          owner.syncServicePlaylist(owner.playlist);
          owner.refreshList(owner.getListView());
          if (thisIsCurrentlyPlaying) {
             owner.audioService.setPlaylist(owner.playlist);
             owner.audioService.syncPlaylist();
          }
       }
       // Runs whether or not a playlist came back, so the spinner started by expandPlaylist is
       // cleared in both cases.
       owner.hideRefreshProgress();
    } else if ("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.ERROR".equals(action)) {
       String statusName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
       if (statusName != null) {
          // valueOf throws IllegalArgumentException for a status name that is not a PlaylistStatus
          // constant.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status) {
             case ERROR_EXPANDING:
                owner.hideRefreshProgress();
                break;
             default:
                break;
          }
       }
    }
  }
}
