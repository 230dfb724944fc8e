/*
 * Receives the audio service's state, position, now-playing text and error broadcasts and copies
 * them onto the activity's play and pause buttons, seek bar, time text and title. Every broadcast
 * is dropped unless radio.isPlayingFromPlaylist() holds, so a service playing a different playlist
 * leaves this screen unchanged. It reads and writes the activity's package-visible fields
 * (audioService, seekBar, statusText) directly rather than through setters.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90499$AudioServiceReceiver extends BroadcastReceiver {
	final Radio90499 radio;

	public Radio90499$AudioServiceReceiver(Radio90499 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingFromPlaylist()) {
			if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra(
					"com.mivorio.dev497520.app454834.extra.STATE");
				int playerType = intent.getIntExtra(
					"com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant exactly; Enum.valueOf throws
				// if it is absent or unknown, and the exception escapes onReceive.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					// Preparing resets the controls for a new track: the title comes from the
					// service, pause is shown and the elapsed time returns to 0:00.
					case Preparing :
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayButtons(true);
						radio.stopIndicatorAndShow();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					case Stopped :
						radio.resetSeekBar();
						radio.updatePlayButtons(false);
						radio.stopIndicatorAndShow();
						// On stop the title is blanked only when it is not already the no_track
						// text, so that message stays visible.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					case Playing :
						Radio90499.alwaysFalse();
						Radio90499.alwaysTrue();
						radio.updateNowPlaying();
						radio.updatePlayButtons(true);
						radio.stopIndicatorAndShow();
						break;
					case Paused :
						radio.updatePlayButtons(false);
						radio.startIndicator();
						break;
					default :
						break;
				}
				// Any state change, including an unmatched one, redraws the list so its rows
				// reflect the new state.
				BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
				if (baseAdapter != null) baseAdapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(Radio90499.formatTime(seekPosition));
				} else {
					Radio90499.alwaysTrue();
					int seekPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					radio.setTimeText(Radio90499.formatTime(seekPosition));
				}
			} else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio90499.tracksNowPlayingText();
				String nowPlaying = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
				// Non-empty text is blanked while the service is stopped and the title shows
				// something other than no_track; empty or missing text shows no_track instead.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					if (radio.audioService != null && 
						radio.audioService.getState() == PlaybackState.Stopped &&
						radio.statusText != null &&
						!radio.statusText.equals(radio.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				} else {
					nowPlaying = radio.getString(R.string.no_track);
				}
				radio.setTrackTitle(nowPlaying);
			} else if (!"com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)
				&& "com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
					.getStringExtra(
						"com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
				if (errorMessage != null) radio.setTrackTitle(errorMessage);
			}
		}
	}
}
