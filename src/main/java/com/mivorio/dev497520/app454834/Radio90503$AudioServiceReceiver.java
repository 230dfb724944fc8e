/*
 * Turns the audio service's playback broadcasts into updates of a Radio90503 screen: the play and
 * pause buttons, the blinking time display, the seek bar, the time text and the track title.
 * Nothing changes unless the activity's playlist is the one the service is playing. The receiver
 * reads and writes the activity's package-visible fields directly, so each one is null-checked
 * before use. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90503$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor and dereferenced in onReceive without a null check, so it must
	 * not be null.
	 */
	final Radio90503 radio;
	
	public Radio90503$AudioServiceReceiver(Radio90503 radio) {
		this.radio = radio;
		
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about a different playlist are ignored, so another list's playback cannot
		// change this screen.
		if (radio.isPlayingThisList()) {
			if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
				intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the state extra is missing and
				// IllegalArgumentException for a name outside PlaybackState.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Playing:
					radio.refreshNowPlaying();
					radio.updatePlayButtons(true);					
					// The blink timer runs only while paused; the other states stop it and make
					// the time visible again.
					if (radio.blinkTimer != null && radio.currentTimeView != null) {
						radio.blinkTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					radio.updatePlayButtons(false);
					if (radio.blinkTimer != null) {
						radio.blinkTimer.start();
					}
					break;
				// A new track is starting: the service's text becomes the title, and the seek bar
				// and time go back to the start.
				case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
					radio.updatePlayButtons(true);
					if (radio.blinkTimer != null && radio.currentTimeView != null) {
						radio.blinkTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Stopped:
					// onStop clears seekBar, so it is looked up again here; it stays null if the
					// layout has no seekbar view.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");					
					radio.updatePlayButtons(false);
					if (radio.blinkTimer != null && radio.currentTimeView != null) {
						radio.blinkTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared unless it already shows no_track, so a stopped player
					// leaves either a blank title or no_track.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					radio.setTrackTitle("");
					}
					break;
				}
				// Rows are redrawn after every state change, whichever case ran.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
				// The time text is updated even without a seek bar; a missing position extra
				// counts as 0.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to the no_track string.
				if (trackTitle == null ||  trackTitle.length() == 0) {
					trackTitle = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null) {
						PlaybackState playerState = radio.audioService.getState();
						// Matches the Stopped case above, so a later text broadcast cannot bring
						// back a title that stopping blanked.
						if (playerState == PlaybackState.Stopped &&
								radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							// Keep the title cleared while stopped
							trackTitle = "";
						}
					}
				}
				radio.setTrackTitle(trackTitle);
			} else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
				String msg =
						intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
				if (msg != null) {
					radio.setTrackTitle(msg);
				}
			}
		}
	}
}
