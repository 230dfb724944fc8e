package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for PlaylistManager
 */
public class Radio90507$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose playlist and service this receiver updates.
	 */
	final Radio90507 activity;
	
	public Radio90507$PlaylistManagerReceiver(Radio90507 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Get action
		String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Computed before the playlist is replaced, so it compares the service with the old
			// playlist. A service without a playlist counts as playing.
			boolean playing = 
					(activity.audioService != null) && 
					((activity.audioService.getPlaylist() == null) || 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Get settings for the new playlist
	        RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// Get playlist just loaded
			Playlist newPlaylist = Radio90507_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Repeat is reset to OFF, while the playlist mode carries over from the activity.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode); 								

				// Set the playlist into the service
				activity.syncServicePlaylist(activity.playlist);

				// Update the displayed list
				activity.updateList(activity.getListView());
	    		
	    		// Save playlist
				activity.savePlaylist();
				
	    		// Re-sends the new playlist so the service points at this exact instance.
	    		if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
		    	}

		    	// Refresh the UI
		    	activity.refreshPlaybackUi();	
		    	
		    	// Start the pause blink if paused
				if (activity.audioService != null && activity.isPlayingFromPlaylist()) {
					// A paused player keeps its time blinking, as the Paused broadcast starts it.
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Paused) {
						if (activity.progressUpdater != null) {
							activity.progressUpdater.start();
						}
					}
				}
			}		    	
			
		} else if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No playlist in cache, expand it
			activity.expandPlaylist();
		} else if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as for a load, made before activity.playlist changes.
			boolean playing = 
				(activity.audioService != null) && 
				((activity.audioService.getPlaylist() == null) || 
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Get settings for the new playlist
	        RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// Get playlist just expanded
			Playlist newPlaylist = Radio90507_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode); 								

				// Set the playlist into the service
				activity.syncServicePlaylist(activity.playlist);
				
				// Update the displayed list
				activity.updateList(activity.getListView());
				
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
		    	}
			}
			
			// Clear status progress
	    	activity.hideRefreshProgress();
			
	   	} else if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		    // Nothing to do once saved
	   	} else if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.ERROR".equals(action)) {
	   		// Get the error status
			String errorMessage = intent.getStringExtra(
					"com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
			if (errorMessage != null) {
				// valueOf throws for a status that is not a PlaylistStatus name.
				PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorMessage);
				switch (errorStatus) {
				
				case ERROR_EXPANDING:
			        // Clear progress indicator since expanding failed
			    	activity.hideRefreshProgress();		    	
			        break;
			        
				default:
					break;
				}
			}
		}
	}
}
