/*
 * Handles the playlist manager's broadcasts for a Radio90503 activity. On PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED it takes the playlist the manager holds statically, forces repeat OFF, keeps
 * the activity's playlist mode, syncs the list with the audio service and refreshes the list view.
 * PLAYLIST_NOT_LOADED starts an expansion whose result comes back as PLAYLIST_EXPANDED, and an
 * ERROR_EXPANDING status stops the progress spinner.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90503$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio90503 radio;

	public Radio90503$PlaylistManagerReceiver(Radio90503 radio) {
		this.radio = radio;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String status;
		String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced: true when the service has no playlist or
			// is playing the old list, so the service keeps following this list across the reload.
			boolean attached = 
					(radio.audioService != null
					&& (radio.audioService.getPlaylist() == null 
					|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
			RepeatMode repeat = RepeatMode.OFF;
			// Read before the new list replaces the old one: from the old playlist, else from the
			// service, else SEQUENTIAL.
			PlaylistMode mode = radio.getPlaylistMode();
			// Playlist handed over by the playlist manager
			Playlist playlist = Radio90503_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				if (repeat != null) {
					radio.playlist.setRepeatMode(repeat);
				}
				if (mode != null) {
					radio.playlist.setPlaylistMode(mode);
				}
				radio.syncPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Only the load path saves here; the expand request itself asks the manager to
				// save after expanding.
				radio.savePlaylist();
				if (attached) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
				radio.refreshNowPlaying();
				if (radio.audioService != null &&
						radio.isPlayingThisList()) {
					// A paused player restarts the blinking time display, as a Paused state
					// broadcast would.
					if (radio.audioService.getState() == PlaybackState.Paused) {
						// Resume the position indicator
						if (radio.blinkTimer != null) {
							radio.blinkTimer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean attached = 
					(radio.audioService != null
					&& (radio.audioService.getPlaylist() == null 
					|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist playlist = Radio90503_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				if (repeatMode != null) {
					radio.playlist.setRepeatMode(repeatMode);
				}
				if (mode != null) {
					radio.playlist.setPlaylistMode(mode);
				}
				radio.syncPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if (attached) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
			}
			// Runs whether or not a playlist came back, so the spinner ends after every expansion
			// reply.
			radio.stopProgress();
		} else if ("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.ERROR".equals(action)) {
			status = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status name outside
				// PlaylistStatus.
				PlaylistStatus status2 = PlaylistStatus.valueOf(status);
				switch (status2) {
				case ERROR_EXPANDING:
					radio.stopProgress();
					break;
				default:
					break;
				}
			}

		}
	}
}
