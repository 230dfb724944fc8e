package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Broadcast receiver for AudioService broadcasts
 */
public class Radio90507$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose views and service this receiver updates.
	 */
	final Radio90507 activity;
	
	public Radio90507$AudioServiceReceiver(Radio90507 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get action
		final String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing this activity's playlist.
		if (activity.isPlayingFromPlaylist()) {
			if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
				// Handle state change
				String strPlayerState = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
				intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
				
		   		// valueOf throws on a missing or unknown state name, so the STATE extra must be a
		   		// PlaybackState constant.
		   		PlaybackState state = PlaybackState.valueOf(strPlayerState);
				switch (state) {
				case Preparing:					
					// Show the service's now playing text
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());						
					}
					
					// Update buttons
			    	activity.updatePlayPauseButtons(true);
			    	
		    		// Stop progress updater
		    		if (activity.progressUpdater != null && activity.currentTimeView != null) {
			    		activity.progressUpdater.stop();
		    			activity.currentTimeView.setVisibility(View.VISIBLE);
		    		}
		    		
			    	// Reset seek bar and time display
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
					
				case Playing:
					// Update track info
					activity.refreshPlaybackUi();
						
					// Update buttons and progress
			    	activity.updatePlayPauseButtons(true);
		    		
			    	// Stop progress updater
		    		if (activity.progressUpdater != null && activity.currentTimeView != null) {
			    		activity.progressUpdater.stop();
		    			activity.currentTimeView.setVisibility(View.VISIBLE);
		    		}
					break;
					
				case Paused:
					// Update buttons
			    	activity.updatePlayPauseButtons(false);
						
		    		// Start progress updater
		    		if (activity.progressUpdater != null) {
			    		activity.progressUpdater.start();
		    		}
					break;
		    		
				// The seek bar is looked up again because onStop clears the field.
				case Stopped:
					// Reset seek bar and time display
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					
					activity.setTimeText("0:00");

					// Update buttons
			    	activity.updatePlayPauseButtons(false);
		    		
			    	// Stop progress updater
		    		if (activity.progressUpdater != null && activity.currentTimeView != null) {
			    		activity.progressUpdater.stop();
		    			activity.currentTimeView.setVisibility(View.VISIBLE);
		    		}

		    		// Clear the status text unless it shows no track
		    		if (activity.statusText != null && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
			    		activity.setTrackTitle("");
		    		}
		    		break;
		    		
				default:
					break;
				}            	
				
		    	// Refresh the list
		    	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		    	// The list is redrawn after every state change so row state matches the player.
		    	if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar, only the time text is updated.
				if (activity.seekBar != null) {
					// Update time
					final int currentOffset = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentOffset);
					activity.setTimeText(TimeFormatter.format(currentOffset));
				} else {
					final int currentOffset = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(currentOffset));					
				}
			} else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {					
				// Get Now Playing string
				String text = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows no_track. Other text is blanked while stopped
				// unless no_track is already shown.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {					
					// Clear the text if we're stopped and not showing no track
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if (!"com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
				// Get the error reason and display it if any
				String errorMessage = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
				// Only ERROR broadcasts reach this branch, and a null message leaves the title
				// unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
