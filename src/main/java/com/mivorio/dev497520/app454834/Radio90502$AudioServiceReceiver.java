/*
 * Relays audio service broadcasts to the owning Radio90502 activity's playback controls, and
 * ignores all of them unless the activity reports that it is playing its own playlist. A state
 * change sets the play/pause buttons, seek bar, time text and title, stops or starts the progress
 * updater, then refreshes the list adapter so its rows can redraw. Position, now-playing text and
 * error broadcasts each update a single piece of the display. The receiver reads and writes the
 * activity's fields directly rather than keeping state of its own.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90502$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; every branch of onReceive reads or writes this activity's
	 * fields and views.
	 */
	final Radio90502 activity;
	
	public Radio90502$AudioServiceReceiver(Radio90502 theActivity) {
		super();
		activity = theActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts that arrive while a different playlist is playing leave the display
		// untouched.
		if (activity.isPlayingThisPlaylist()) {
			
			//toggle between play and pause buttons
			if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
				intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlaybackState constant name, because valueOf throws
				// on a null or unknown name.
				PlaybackState status = PlaybackState.valueOf(state);
				
				switch (status) {
				case Preparing:
					// The service may not be bound yet, so the title is only refreshed when it is
					// present.
					if (activity.mAudioService != null) {
						activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// Stopping the updater and forcing the time view visible undoes what the
					// Paused case starts; the Stopped and Playing cases do the same.
					if (activity.mProgressUpdater != null && activity.mCurrentTimeView != null) {
						activity.mProgressUpdater.stop();
						activity.mCurrentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.mSeekBar != null) {
						activity.mSeekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					// Only this case looks up the seek bar again when the field is still null, so
					// a stop can still reset it to zero.
					if (activity.mSeekBar == null) {
						activity.mSeekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.mSeekBar != null) {
						activity.mSeekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.mProgressUpdater != null && activity.mCurrentTimeView != null) {
						activity.mProgressUpdater.stop();
						activity.mCurrentTimeView.setVisibility(View.VISIBLE);
					}
					//clear the title unless it shows that there is no track
					if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// The seek bar is not reset here because updatePlaybackUi redraws the playback
					// display as a whole.
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.mProgressUpdater != null && activity.mCurrentTimeView != null) {
						activity.mProgressUpdater.stop();
						activity.mCurrentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the progress updater.
					if (activity.mProgressUpdater != null) {
						activity.mProgressUpdater.start();
					}
					break;
				default:
					break;
				}
				
				// The adapter must be a BaseAdapter or this cast throws.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.mSeekBar != null) {
					// The position is in seconds: a value of 75 moves the seek bar to 75, so its
					// maximum must be in seconds as well.
					int seconds = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					activity.mSeekBar.setProgress(seconds);
					String currentTime = TimeFormatter.format(seconds);
					activity.setTimeText(currentTime);
				} else {
					int seconds = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					String currentTime = TimeFormatter.format(seconds);
					activity.setTimeText(currentTime);
				}
			} else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				//a missing text shows that there is no track; a stopped player clears the title
				String track = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
				// A null or empty text becomes the no-track string. A real text is blanked when
				// the service is stopped, unless the title already shows no track.
				if (track == null || track.length() == 0) {
					track = activity.getString(R.string.no_track);
				} else if (activity.mAudioService != null &&
						activity.mAudioService.getState() == PlaybackState.Stopped &&
						activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
					track = "";
				}
				activity.setTrackTitle(track);
			} else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
				//nothing to do here at this time.
			} else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
		
}
