/*
 * Installs playlists that the playlist manager service reports back to the list activity.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the manager's static current playlist, set its
 * repeat mode to OFF, keep the activity's playlist mode, sync it with the audio service and
 * redisplay the list. The playlist is also handed to the service when the service had no playlist
 * or was on the same one. LOADED additionally saves the playlist and refreshes the now-playing
 * display. A failed load falls back to expansion, and a finished or failed expansion hides the
 * refresh spinner.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90494$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio90494 activity;
		public Radio90494$PlaylistManagerReceiver(Radio90494 activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is worked out before activity.playlist is replaced, so the service is
				// compared with the list the activity showed until now.
				boolean restorePlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.currentPlaylistMode();
				// The playlist is read from the manager's static slot; the broadcast carries no
				// playlist itself, and a null result leaves the activity unchanged.
				Playlist loadedPlaylist = Radio90494_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylist(activity.playlist);
					activity.restoreList(activity.getListView());
					activity.savePlaylist();
					if(restorePlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					activity.refreshNowPlaying();
					// A service paused on this playlist gets its progress indicator restarted,
					// because the redisplay above does not do that.
					if(activity.audioService != null && activity.isPlayingThisPlaylist()) {
						if(activity.audioService.getState() == PlaybackState.Paused) {
							activity.startProgressIndicator();
						}
					}
				}
			} else if("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so the playlist is rebuilt from the resource
				// arrays instead, and the outcome arrives later as PLAYLIST_EXPANDED or ERROR.
				activity.expandPlaylist();
			} else if("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean restorePlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.currentPlaylistMode();
				Playlist expandedPlaylist = Radio90494_PlaylistManager.getCurrentPlaylist();
				if(expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylist(activity.playlist);
					activity.restoreList(activity.getListView());
					if(restorePlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				}
				// This runs outside the null check, so a null expanded playlist still clears the
				// spinner.
				activity.hideRefreshProgress();
			} else if("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// No need for us to do anything here
			} else if("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
				if(statusText != null) {
					// Only ERROR_EXPANDING needs a reaction, which is to hide the spinner that
					// expandPlaylist showed. An unknown status name makes valueOf throw
					// IllegalArgumentException.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch(status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
					}
				}
			}
		}
	}
