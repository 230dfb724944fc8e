/*
 * Reacts to the playlist manager service's broadcasts for Radio90498. A loaded or expanded
 * playlist replaces the activity's playlist and gets the default repeat mode and current play
 * order. The service's playback position is merged into it, and it is shown in the list. A
 * PLAYLIST_NOT_LOADED broadcast starts an expansion from resources, and the expansion spinner is
 * hidden when expansion ends or reports ERROR_EXPANDING.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90498$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio90498 activity;
			
	public Radio90498$PlaylistManagerReceiver(Radio90498 radio)
	{
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// resume stays true when the service exists and either has no playlist or holds the
			// same playlist as the activity. It is decided before activity.playlist is replaced,
			// so it compares against the old playlist.
			boolean resume = true;
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
				resume = false;
			}
			RepeatMode repeatMode = Radio90498.getDefaultRepeatMode();
			PlaylistMode mode = activity.getPlayOrder();
			// The manager hands over its result through a static current playlist; a null result
			// leaves the activity's playlist and list untouched.
			Playlist loaded = Radio90498_PlaylistManager.getCurrentPlaylist();
			if (loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio90498.restoreServiceState(activity, activity.playlist);
				Radio90498.callRefreshList(activity, activity.getListView());
				// The expand request already carries SAVE_AFTER_EXPANDING, so only this loaded
				// branch asks for a save.
				activity.savePlaylist();
				if (resume) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				Radio90498.hasSeekBar();
				Radio90498.hasTimeDisplay();
				activity.refreshPlaybackUi();
				// Restarts the progress timer when the reloaded playlist is the one the service
				// holds paused, matching what a Paused state broadcast does.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					Radio90498.startProgress(activity);
				}
				Radio90498.usesAudioCache();
			}
		}
		else if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean resume = true;
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
				resume = false;
			}
			RepeatMode repeatMode = Radio90498.getDefaultRepeatMode();
			PlaylistMode mode = activity.getPlayOrder();
			Playlist expanded = Radio90498_PlaylistManager.getCurrentPlaylist();
			if (expanded != null)
			{
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio90498.restoreServiceState(activity, activity.playlist);
				Radio90498.callRefreshList(activity, activity.getListView());
				if (resume) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				Radio90498.usesAudioCache();
			}
			// Hidden even when no playlist came back, so the spinner does not outlast the
			// expansion broadcast.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			return;
		}
		else if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// status must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);
				switch (statusEnum)
				{
					default:
						break;
					case ERROR_EXPANDING: 
						activity.hideRefreshProgress();
						break;
				}
			}
		}
	}
}
