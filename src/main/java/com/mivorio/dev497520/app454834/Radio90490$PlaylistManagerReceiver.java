/*
 * Reacts to the playlist manager's broadcasts for a Radio90490 screen. A loaded or expanded
 * playlist is read from Radio90490_PlaylistManager's current-playlist slot, given repeat OFF and
 * the screen's playlist mode, synced into the audio service and bound to the list; only a load
 * also saves it back. A failed load starts an expansion, and an expansion error hides the refresh
 * spinner. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90490$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio90490 radio;

    public Radio90490$PlaylistManagerReceiver(final Radio90490 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // hasService is judged before radio.playlist is replaced: true when the service has no
            // playlist or holds one matching the screen's old list.
            boolean hasService = false;
            if (this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))) {
                hasService = true;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = this.radio.getPlaylistMode();
            // A null current playlist leaves the screen as it was.
            final Playlist list = Radio90490_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                this.radio.playlist = list;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.bindListAdapter(this.radio.getListView());
                // The loaded list is written back to Radio90490_playlist.json through the
                // manager's SAVE action.
                this.radio.savePlaylist();
                // syncServicePlaylist skips a service list that differs from the new one; when
                // hasService is true the service takes the new list anyway.
                if (hasService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.syncPlaylist();
                }
                this.radio.updateNowPlaying();
                // A paused session of this playlist restarts the blinking time once the list has
                // been rebuilt.
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()
                        && this.radio.audioService.getState() == PlaybackState.Paused) {
                    this.radio.startBlinkTimer();
                }
            }
        } else if ("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the list is rebuilt from the station's resource
            // arrays.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean hasService = false;
            if (this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))) {
                hasService = true;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = this.radio.getPlaylistMode();
            final Playlist list = Radio90490_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                this.radio.playlist = list;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.bindListAdapter(this.radio.getListView());
                if (hasService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back, so a finished expansion never
            // leaves it spinning.
            this.radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED matches no branch. For ERROR the STATUS extra names a PlaylistStatus
            // and only ERROR_EXPANDING acts, by stopping the spinner; an unknown name makes
            // valueOf throw.
            final String statusText = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING: {
                        this.radio.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
