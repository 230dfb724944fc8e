/*
 * Applies Radio90499_PlaylistManager results to the activity. A loaded or expanded playlist is
 * read from the manager's static current playlist, replaces radio.playlist, gets the default
 * repeat mode and the current playlist mode, and is shown in the list and handed to the service. A
 * missing saved playlist starts an expansion, and both expansion completion and an expansion error
 * hide the refresh progress. The saved notification is ignored.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90499$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio90499 radio;
	
	public Radio90499$PlaylistManagerReceiver(Radio90499 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean changeTracks = false;
		if ("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it tests whether the service is idle
			// or playing the playlist being superseded; only then is the service switched to the
			// new one.
			changeTracks = radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
				|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = Radio90499.defaultRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist currentPlaylist = Radio90499_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				radio.playlist = currentPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Only a loaded playlist is saved here; expandPlaylist asks the manager to save
				// after expanding.
				radio.savePlaylist();
				if (changeTracks) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
				Radio90499.alwaysFalse();
				Radio90499.alwaysTrue();
				radio.updateNowPlaying();
				// A paused service on this playlist restarts the indicator timer, which
				// updateNowPlaying does not do.
				if (radio.audioService != null && radio.isPlayingFromPlaylist() && 
					radio.audioService.getState() == PlaybackState.Paused) {
					radio.startIndicator();
				}
				Radio90499.needsListUpdate();
			}
		} else if ("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			changeTracks = radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
				|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = Radio90499.defaultRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist currentPlaylist = Radio90499_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				radio.playlist = currentPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if (changeTracks) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
				Radio90499.needsListUpdate();
			}
			// Runs even when the manager holds no playlist, so the spinner is hidden after every
			// expansion broadcast.
			radio.hideProgressIndicator();
		} else if (!"com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
			&& "com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING :
						radio.hideProgressIndicator();
						break;
					default :
						break;
				}
			}
		}
	}
}
