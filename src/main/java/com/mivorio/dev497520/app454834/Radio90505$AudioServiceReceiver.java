/*
 * Relays playback broadcasts to the Radio90505 screen it was built with, and only while that
 * screen's playlist is the one the service holds. State changes set the play or pause button,
 * start or stop the progress timer, reset the seek bar and time to 0:00 on Preparing and Stopped,
 * and then redraw the list. Position, now-playing text and error broadcasts update the time label,
 * seek bar or title. It reads and writes the activity's package fields directly, and they may be
 * null when it runs, so each one is checked first.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90505$AudioServiceReceiver extends BroadcastReceiver {

        final Radio90505 activity;

        public Radio90505$AudioServiceReceiver(Radio90505 activity) {
        	this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless isPlayingThisPlaylist holds, which needs both a
			// connected service and a loaded playlist.
			if(activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent
							.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
					intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold a PlaybackState constant name; valueOf throws on a
					// missing or unknown value.
					PlaybackState pbState = PlaybackState.valueOf(state);
					switch (pbState) {
					// Paused starts progressController; Preparing, Playing and Stopped stop it
					// again and make the time label visible.
					case Paused:
						activity.updatePlayButtons(false);
						if(activity.progressController != null) {
							activity.progressController.start();
						}
						break;
					case Preparing:
						if(activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						if(activity.progressController != null &&
								activity.timeCurrentView != null) {
							activity.progressController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayButtons(true);
						if(activity.progressController != null &&
								activity.timeCurrentView != null) {
							activity.progressController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);							
						}
						break;
					case Stopped:
						// The seek bar is looked up again here because onStop sets it to null; the
						// other cases skip it while it is null.
						if(activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayButtons(false);
						if(activity.progressController != null &&
								activity.timeCurrentView != null) {
							activity.progressController.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);							
						}
						// The title is blanked only when it is not already the no_track text, so
						// that placeholder survives a stop.
						if(activity.statusText != null && ! activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
					}
        			// The list rebinds its rows after every STATE_CHANGED broadcast, whatever the
        			// state.
        			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        			if(adapter != null)
        				adapter.notifyDataSetChanged();
				} else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
					if(activity.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0); 
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					} else {						
						int position = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0); 
						activity.setTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent
							.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
					// A missing or empty text becomes no_track. A real text is blanked instead
					// when the service is Stopped and the title is not already no_track, which
					// matches what the Stopped case does.
					if(nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if(activity.audioService != null) {
						PlaybackState state = activity.audioService.getState();
						if(state == PlaybackState.Stopped && activity.statusText != null &&
								! activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
					// Do nothing here.
				} else if("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
					if(errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
        }
}
