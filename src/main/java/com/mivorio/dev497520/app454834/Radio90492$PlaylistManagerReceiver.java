/*
 * Applies playlist manager broadcasts to a Radio90492 activity. A loaded or expanded playlist is
 * taken from Radio90492_PlaylistManager.getCurrentPlaylist, given repeat OFF and the activity's
 * playlist mode, synced into the audio service and shown in the list. A failed load triggers
 * expansion from resources, and a finished or failed expansion hides the refresh spinner. Only the
 * loaded path saves the playlist again and restarts the paused-time blink.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90492$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio90492 activity;

    public Radio90492$PlaylistManagerReceiver(Radio90492 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
	        // playing must be computed before activity.playlist is replaced. It is true when the
	        // service has no playlist or holds one matching the old activity playlist, and only
	        // then is the new playlist pushed into the service again below.
	        final boolean playing = activity.audioService != null
			        && (activity.audioService.getPlaylist() == null
			        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        // Repeat is forced OFF on every load whatever was saved, while the playlist mode
	        // carries over from the current playlist, else the service, else SEQUENTIAL.
	        final RepeatMode repeatMode = RepeatMode.OFF;
	        final PlaylistMode playlistMode = activity.getPlaylistMode();

	        Playlist playlist = Radio90492_PlaylistManager
                    .getCurrentPlaylist();
            // With no current playlist in the manager, nothing else in this branch runs.
            if (playlist != null) {
                activity.playlist = playlist;
		        activity.playlist.setRepeatMode(repeatMode);
		        activity.playlist.setPlaylistMode(playlistMode);

		        activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                // Saving right after the load writes the playlist back with the repeat and
                // playlist modes just applied.
                activity.savePlaylist();
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.updateNowPlaying();
                if (activity.audioService != null) {
	                // If the service is paused on this playlist, the blink timer is started, so
	                // the time blinks just as it does after a Paused broadcast.
	                if (activity.isServicePlayingPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.blinkTimer != null) {
                                activity.blinkTimer.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved playlist could be loaded, the playlist is rebuilt from the activity's
            // resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same order as the loaded branch: playing is judged against the old activity playlist
            // before the expanded one replaces it.
            final boolean playing = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Radio90492_PlaylistManager
                    .getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }

	        // The spinner is hidden even when the manager has no current playlist.
	        activity.hideProgressAction();
        } else if ("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws on a name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect, hiding the spinner that expandPlaylist showed.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
