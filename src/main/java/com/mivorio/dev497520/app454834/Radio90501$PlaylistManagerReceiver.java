/*
 * Applies the results of the playlist manager service to the activity. Loaded and expanded results
 * adopt the manager's current playlist with repeat OFF and the activity's current shuffle mode,
 * hand it to the audio service and rebind the list. A loaded result also saves the playlist and
 * restarts the timer for a paused service. A failed load starts an expansion, an expansion error
 * hides the refresh spinner, and a saved result changes nothing.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90501$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor.
	 */
	final Radio90501 activity;
	
	public Radio90501$PlaylistManagerReceiver(Radio90501 theActivity) {
		super();
		activity = theActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev497520.app454834.Radio90501.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			//hand the new playlist to the service only if it has none or is playing this one
			boolean isLoadingPlaying = activity.mAudioService != null && (activity.mAudioService.getPlaylist() == null ||
				activity.mAudioService.getPlaylist().isSamePlaylist(activity.mPlaylist));
			// Repeat is always reset to OFF for the adopted playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before mPlaylist is replaced, so the previous playlist's shuffle mode carries
			// over.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio90501_PlaylistManager.getCurrentPlaylist();
			// Without a current playlist in the manager, nothing changes.
			if (playlist != null) {
				activity.mPlaylist = playlist;
				activity.mPlaylist.setRepeatMode(repeatMode);
				activity.mPlaylist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.mPlaylist);
				activity.bindListView(activity.getListView());
				activity.savePlaylist();
				// Only a service with no queue, or one already on this playlist, is given the new
				// playlist again directly.
				if (isLoadingPlaying) {
					activity.mAudioService.setPlaylist(activity.mPlaylist);
					activity.mAudioService.syncPlaylist();
				}
				activity.updatePlaybackUi();
				// A service paused on this playlist gets its repeating timer started again.
				if (activity.mAudioService != null && activity.isPlayingThisPlaylist()
						&& activity.mAudioService.getState() == PlaybackState.Paused) {
					if (activity.mProgressUpdater != null) {
						activity.mProgressUpdater.start();
					}
				}
			}
		} else if ("com.mivorio.dev497520.app454834.Radio90501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to rebuilding the playlist through expansion.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev497520.app454834.Radio90501.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev497520.app454834.Radio90501.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Computed before mPlaylist is replaced, since it compares the service queue with the
			// old playlist; a null queue also counts as a match.
			boolean isLoadingPlaying = activity.mAudioService != null && (activity.mAudioService.getPlaylist() == null ||
				activity.mAudioService.getPlaylist().isSamePlaylist(activity.mPlaylist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio90501_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.mPlaylist = playlist;
				activity.mPlaylist.setRepeatMode(repeatMode);
				activity.mPlaylist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.mPlaylist);
				activity.bindListView(activity.getListView());
				if (isLoadingPlaying) {
					activity.mAudioService.setPlaylist(activity.mPlaylist);
					activity.mAudioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when no playlist was available.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev497520.app454834.Radio90501.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// STATUS must be a PlaylistStatus name, because valueOf throws on unknown names.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	
	}
	
}
