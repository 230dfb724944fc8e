/*
 * Applies the playlist manager's results to the activity it holds. On a load or an expand, it
 * takes the manager's current playlist, sets repeat OFF and the screen's playlist mode, hands the
 * playlist to the service and refreshes the list. A load also saves the playlist and restarts the
 * progress timer if the service is paused on this playlist; an expand instead hides the refresh
 * spinner. A failed load starts an expansion, and an expansion error hides the spinner.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio90505$PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio90505 activity;

		public Radio90505$PlaylistManagerReceiver(Radio90505 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev497520.app454834.Radio90505.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))  {
				// resume is computed before activity.playlist is replaced, so it compares the
				// service with the old playlist; it is true when the service has no playlist or
				// already holds this one.
				boolean resume = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode playlistMode = activity.currentPlaylistMode();
				final Playlist p = Radio90505_PlaylistManager.getCurrentPlaylist();
				if(p != null) {
					activity.playlist = p;
			    	activity.playlist.setRepeatMode(repeatMode);
			    	activity.playlist.setPlaylistMode(playlistMode);
			    	activity.updateServicePlaylist(activity.playlist);
			    	ListView listView = activity.getListView();
			    	activity.refreshList(listView);
			        activity.savePlaylist();
			    	// The playlist is set on the service again because updateServicePlaylist
			    	// returns early, without setting it, when the service holds a different
			    	// playlist.
			    	if(resume) {
			    		activity.audioService.setPlaylist(activity.playlist);
			    		activity.audioService.syncPlaylist();
			    	}
		    		activity.updateNowPlaying();
			    	// The timer restarts only when the service is paused on this playlist, just as
			    	// a Paused state broadcast would do.
			    	if(activity.audioService != null && activity.isPlayingThisPlaylist() &&
			    			activity.audioService.getState() == PlaybackState.Paused) {
						if(activity.progressController != null) {
							activity.progressController.start();
						}
			    	}
				}
			} else if("com.mivorio.dev497520.app454834.Radio90505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Not loaded, so expand the playlist again.
				activity.expandPlaylist();
			} else if("com.mivorio.dev497520.app454834.Radio90505.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean resume = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode playlistMode = activity.currentPlaylistMode();
				final Playlist p = Radio90505_PlaylistManager.getCurrentPlaylist();
				if(p != null) {
					activity.playlist = p;
			    	activity.playlist.setRepeatMode(repeatMode);
			    	activity.playlist.setPlaylistMode(playlistMode);
			    	activity.updateServicePlaylist(activity.playlist);
					ListView listView = activity.getListView();
					activity.refreshList(listView);
					if(resume) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				}
	    		// The spinner is hidden even when the manager has no current playlist to apply.
	    		activity.hideRefreshProgress();			
			} else if("com.mivorio.dev497520.app454834.Radio90505.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing here.
			} else if("com.mivorio.dev497520.app454834.Radio90505.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
				if(status != null) {
					// valueOf throws on a STATUS value that is not a PlaylistStatus name; only
					// ERROR_EXPANDING gets a reaction, which is to hide the spinner.
					PlaylistStatus enumStatus = PlaylistStatus.valueOf(status);
					switch(enumStatus) {
					case ERROR_EXPANDING:
						// Stop the refresh graphic at least. 
						 activity.hideRefreshProgress();
						break;
					default:
						break;					
					}
				}
			}
		}
	}
