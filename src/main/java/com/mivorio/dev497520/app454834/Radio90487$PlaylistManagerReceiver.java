/*
 * Applies playlist-manager broadcasts to the activity. LOADED and EXPANDED take the playlist from
 * the manager's static current-playlist slot, force repeat off, keep the activity's shuffle mode,
 * hand it to the service and rebind the list. NOT_LOADED starts an expansion instead, and the
 * EXPANDED broadcast that follows comes back here. The spinner shown by expandPlaylist is hidden
 * after EXPANDED or after an ERROR_EXPANDING status.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90487$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio90487 host;

	public Radio90487$PlaylistManagerReceiver(Radio90487 musicActivity)
	{
		host = musicActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before host.playlist is replaced, so it compares the service's
			// playlist with the old one. It is true when the service has no playlist or holds the
			// same one, and false while the service is unbound.
			boolean replaceAllAudio = host.audioService != null ? host.audioService.getPlaylist() == null
					|| host.audioService.getPlaylist().isSamePlaylist(host.playlist) : false;
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = host.getPlaylistMode();
			final Playlist playlist = Radio90487_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				host.playlist = playlist;
				host.playlist.setRepeatMode(repeatMode);
				host.playlist.setPlaylistMode(playlistMode);
				host.syncServicePlaylist(host.playlist);
				host.updateList(host.getListView());
				// Only the LOADED branch saves here; the expand request already asks the manager
				// to save after expanding.
				host.savePlaylist();
				if (replaceAllAudio) {
					host.audioService.setPlaylist(host.playlist);
					host.audioService.syncPlaylist();
				}
				host.updatePlaybackUi();
				// A paused track of this playlist gets the progress timer started again, as the
				// audio receiver does on a Paused state.
				if (host.audioService != null && host.isPlayingPlaylist() && host.audioService.getState() == PlaybackState.Paused) {
					host.startProgressTimer();
				}
			}
		}
		else if ("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			host.expandPlaylist();
		}
		else if ("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean replaceAllAudio = host.audioService != null ? host.audioService.getPlaylist() == null
					|| host.audioService.getPlaylist().isSamePlaylist(host.playlist) : false;
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = host.getPlaylistMode();
			final Playlist playlist = Radio90487_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				host.playlist = playlist;
				host.playlist.setRepeatMode(repeatMode);
				host.playlist.setPlaylistMode(playlistMode);
				host.syncServicePlaylist(host.playlist);
				host.updateList(host.getListView());
				if (replaceAllAudio) {
					host.audioService.setPlaylist(host.playlist);
					host.audioService.syncPlaylist();
				}
			}
			// This runs even when the manager returned no playlist, so the spinner from
			// expandPlaylist is cleared either way.
			host.hideProgress();
		}
		else if (!"com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING has an effect;
				// SAVED broadcasts and other error statuses change nothing.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						host.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
