/*
 * Applies the playlist manager's load, expand and error broadcasts to the Radio90504 screen. A
 * loaded or expanded playlist is read from Radio90504_PlaylistManager's shared current playlist
 * and replaces the activity's playlist. It is then handed to the audio service and redrawn. A
 * failed load starts an expansion instead, and an expansion result or expansion error stops the
 * refresh spinner.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90504$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio90504 radio;
	
	public Radio90504$PlaylistManagerReceiver(Radio90504 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Worked out before radio.playlist is replaced. It is true when the service has no
			// playlist or still holds the one this screen showed, and only then is the new list
			// pushed to the service below.
			boolean updateAudioService = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))));
			// The repeat mode is reset to OFF on each load, while the playlist mode carries over
			// from the current playlist or service.
			final RepeatMode oldMode = RepeatMode.OFF;
			final PlaylistMode oldMode2 = radio.getPlaylistMode();
			Playlist newItems = Radio90504_PlaylistManager.getCurrentPlaylist();
			if (newItems != null)
			{
				radio.playlist = newItems;
				radio.playlist.setRepeatMode(oldMode);
				radio.playlist.setPlaylistMode(oldMode2);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				// A loaded playlist is saved again here; the expand request instead asks the
				// manager to save after expanding.
				radio.savePlaylist();
				if (updateAudioService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
				radio.refreshPlaybackUi();
				// When the service is paused on this playlist, the paused-state timer is
				// restarted, as a Paused broadcast would.
				if ((radio.audioService != null) && (radio.isPlayingPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused))
				{
					if (radio.progressTimer != null)
					{
						radio.progressTimer.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean updateAudioService = ((radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))));
			final RepeatMode oldMode = RepeatMode.OFF;
			final PlaylistMode oldMode2 = radio.getPlaylistMode();
			Playlist newItems = Radio90504_PlaylistManager.getCurrentPlaylist();
			if (newItems != null)
			{
				radio.playlist = newItems;
				radio.playlist.setRepeatMode(oldMode);
				radio.playlist.setPlaylistMode(oldMode2);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				if (updateAudioService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist
			// stops.
			radio.stopProgress();
		}
		else if ("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do once the playlist is saved.
		}
		else if ("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String statusCode = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
			if (statusCode != null)
			{
				// valueOf throws for a status string that is not the name of a PlaylistStatus
				// constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
				switch (status)
				{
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
