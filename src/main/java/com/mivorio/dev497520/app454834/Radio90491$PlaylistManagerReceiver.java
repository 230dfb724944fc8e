/*
 * Handles the playlist manager's broadcasts for the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given repeat mode OFF and the activity's
 * playlist mode, handed to the audio service and shown in the list; only a load also saves it
 * again and refreshes the now-playing display. A failed load starts an expansion, and an expansion
 * error hides the refresh spinner.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90491$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio90491 activity;
	
	public Radio90491$PlaylistManagerReceiver(Radio90491 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced, so it compares against the old
			// playlist. It is also true when the service holds no playlist yet, which makes the
			// service take the new one.
			boolean isPlayingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Repeat mode is always reset to OFF here, while the playlist mode carries over from
			// the current playlist or the service.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist playlist = Radio90491_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only the loaded branch writes the playlist back through the manager; the expand
				// request already asks the manager to save after expanding.
				activity.savePlaylist();
				if (isPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateNowPlayingUi();
				// A paused track makes the time text blink again, since the blink timer is stopped
				// in the other states.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.blinkTimer != null) {
							activity.blinkTimer.start();
						}
		     		}
				}
			}
		}
		else if ("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    	// No saved playlist could be loaded, so it is rebuilt from the resource arrays through
	    	// the manager's expand action.
	    	activity.requestPlaylistExpand();
		}
		else if ("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist playlist = Radio90491_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (isPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Called even when no playlist is available, so the spinner started by
			// requestPlaylistExpand stops on every expanded reply.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status extra must name a PlaylistStatus constant, since valueOf throws on
				// any other text; only ERROR_EXPANDING has an effect.
				PlaylistStatus detail = PlaylistStatus.valueOf(status);
				switch (detail) {
				case ERROR_EXPANDING :
	    			activity.hideRefreshProgress();
					break;
				default :
					break;
				}
			}
		}
	}
}
