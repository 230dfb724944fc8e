/*
 * Passes audio service broadcasts to the list activity, but only while the service is playing the
 * activity's own playlist; anything else is dropped. A STATE_CHANGED broadcast sets the play and
 * pause buttons, the progress indicator, the seek bar and the title, then redraws the list. A
 * POSITION_CHANGED broadcast moves the seek bar and time text. Now-playing text and error messages
 * both go to the title through setTrackTitle.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90494$AudioServiceReceiver extends BroadcastReceiver {
		final Radio90494 activity;
		public Radio90494$AudioServiceReceiver(Radio90494 activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(activity.isPlayingThisPlaylist()) {
				String title = null;
				if("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
					String tmp = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
					intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
					// Enum.valueOf throws IllegalArgumentException for a name that is not a
					// PlaybackState constant, and NullPointerException when the STATE extra is
					// missing.
					PlaybackState state = PlaybackState.valueOf(tmp);
					switch(state) {
					// Preparing counts as active playback for the buttons, so pause shows while
					// play is hidden. It also resets the progress to 0 and the time text to 0:00
					// before any position broadcast arrives.
					case Preparing:
						if(activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayButtons(true);
						activity.stopProgressIndicator();
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayButtons(false);
						activity.stopProgressIndicator();
						// When playback stops, the title is blanked unless it already reads
						// no_track, so that message stays on screen.
						if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						activity.refreshNowPlaying();
						activity.updatePlayButtons(true);
						activity.stopProgressIndicator();
						break;
					// Paused starts the progress indicator, while the other three handled states
					// stop it; stopping it also makes the time view visible again.
					case Paused:
						activity.updatePlayButtons(false);
						activity.startProgressIndicator();
						break;
					default:
					}
					// The list is redrawn after every state change so that its rows can reflect
					// the new playback state.
					BaseAdapter tmpAdapter = (BaseAdapter) activity.getListAdapter();
					if(tmpAdapter != null)
						tmpAdapter.notifyDataSetChanged();
				} else if("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
					// SEEK_POSITION defaults to 0 when the extra is absent. The time text is
					// updated even when the seek bar has not been looked up.
					if(activity.seekBar != null) {
						int timeCurrent = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(timeCurrent);
						activity.setTimeText(TimeFormatter.format(timeCurrent));
					} else {
						int timeCurrent = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(timeCurrent));
					}
				} else if("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					title = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
					// Empty or missing text shows no_track. A real title is replaced by "" while
					// the service is stopped, unless the status already reads no_track.
					if(title == null || title.length() == 0)
						title = activity.getString(R.string.no_track);
					else if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						title = "";
					activity.setTrackTitle(title);
				} else if("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes need no handling here
				} else if("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
					String error = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
					if(error != null)
						activity.setTrackTitle(error);
				}
			}
		}
	}
