/*
 * Applies the playlist manager service's results to the radio activity. A loaded or expanded
 * playlist is read back from Radio90500_PlaylistManager's current playlist and given repeat OFF
 * and the screen's playlist mode. It then receives the service's playback state and is shown in
 * the list, and the service is handed the new playlist when it held the old one. A failed load
 * starts an expansion from the bundled resources. An expansion result or an expansion error hides
 * the refresh spinner.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90500$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio90500 radio;

    public Radio90500$PlaylistManagerReceiver(Radio90500 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it tests the service against the old
            // playlist; it is also true when the service holds no playlist at all.
            boolean playingThisPlaylist = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Repeat is reset to OFF on every load, while the playlist mode is read before the
            // swap and so carries over from the previous playlist, the service or the SEQUENTIAL
            // default.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio90500_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Copies the service's current index and playback state onto the new playlist
                // before the list shows it.
                radio.transferPlaybackState(radio.playlist);

                radio.applyListAdapter(radio.getListView());
                // Only the load path saves here; the expansion request sent by expandPlaylist
                // already carries SAVE_AFTER_EXPANDING.
                radio.savePlaylist();
                if (playingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }

                radio.updateNowPlaying();
                // Restarts the blinking time display when the loaded playlist is the one the
                // service has paused.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
                    if (radio.audioService.getState() == PlaybackState.Paused) {
                        if (radio.blinkTimer != null) radio.blinkTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the playlist is rebuilt from the bundled
            // resources, and that also shows the refresh spinner.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playingThisPlaylist = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio90500_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.transferPlaybackState(radio.playlist);
                radio.applyListAdapter(radio.getListView());
                if (playingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager has no current playlist to hand over.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.ERROR".equals(action)) {
            String reasonName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
            if (reasonName != null) {
                // valueOf throws on a name that is not a PlaylistStatus constant; among the valid
                // names only ERROR_EXPANDING changes anything.
                PlaylistStatus reason = PlaylistStatus.valueOf(reasonName);
                switch (reason) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }

            }
        }

    }
}
