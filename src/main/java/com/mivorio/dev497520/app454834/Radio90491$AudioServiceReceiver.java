/*
 * Receives playback broadcasts from the audio service and mirrors them onto the activity's
 * controls: the play and pause buttons, seek bar, time text, track title and list rows. Every
 * intent is ignored unless the service's playlist is the activity's playlist. The state action
 * chooses the look for each playback state, the position action moves the seek bar and time, and
 * the now-playing text and error actions replace the title shown.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90491$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose fields and views every handler reads and writes directly; set once by the
	 * constructor.
	 */
	final Radio90491 activity;
	
	public Radio90491$AudioServiceReceiver(Radio90491 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Checked first, so broadcasts about another playlist leave this screen untouched,
		// including its title and buttons.
		boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();  
	    if (isPlayingThisPlaylist) {
			if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
				intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
				// The state extra must be the exact name of a PlaybackState constant; valueOf
				// throws for null or for any other text.
				switch (PlaybackState.valueOf(state)) {
				case Preparing :
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTimer != null && activity.timeText != null) {
						// Paused starts blinkTimer. Every other state stops it and makes the time
						// text visible, so the text is not left hidden.
						activity.blinkTimer.stop();
						activity.timeText.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				// The seek bar may have been cleared by the activity's onStop, so it is looked up
				// again before being reset.
				case Stopped :
	        		if (activity.seekBar == null) {
	        			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	        		}
	    			if (activity.seekBar != null) {
	    				activity.seekBar.setProgress(0);
	    			}
					activity.setTimeText("0:00");
	    			activity.updatePlayPauseButtons(false);
					if (activity.blinkTimer != null && activity.timeText != null) {
						activity.blinkTimer.stop();
						activity.timeText.setVisibility(View.VISIBLE);
					}
					// Clears the title only when it is not already the no-track text, so that text
					// stays on screen.
					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing :
					activity.updateNowPlayingUi();
	    			activity.updatePlayPauseButtons(true);
					if (activity.blinkTimer != null && activity.timeText != null) {
						activity.blinkTimer.stop();
						activity.timeText.setVisibility(View.VISIBLE);
					}
					break;
				case Paused :
	        		activity.updatePlayPauseButtons(false);
					if (activity.blinkTimer != null) {
						activity.blinkTimer.start();
					}
					break;
				default :
					break;
				}
				// Rows are redrawn after every state change, so the list follows the service's
				// state.
				BaseAdapter adaptor = (BaseAdapter)activity.getListAdapter();
			    if (adaptor != null) {
			    	adaptor.notifyDataSetChanged();
			    }
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
	    		// With no seek bar the position is still written to the time text.
	    		if (activity.seekBar != null) {
	    			final int position = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
	    			activity.seekBar.setProgress(position);
	    			activity.setTimeText(TimeFormatter.format(position));
	    		}
	    		else {
	    			final int position = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
	    			activity.setTimeText(TimeFormatter.format(position));	    			
				}
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		String status = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
				
	    		// An empty or missing text shows the no-track string. A non-empty text is blanked
	    		// instead when the service is stopped and the title is not already the no-track
	    		// string, matching the Stopped case above.
	    		if (status == null || status.length() == 0) {
					status = activity.getString(R.string.no_track);
				}
	    		else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
					status = "";
				}
	    		activity.setTrackTitle(status);
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
	    		// An error without a message leaves the title unchanged.
	    		if (status != null) {
	    			activity.setTrackTitle(status);
	    		}
			}
		}
	}

}
