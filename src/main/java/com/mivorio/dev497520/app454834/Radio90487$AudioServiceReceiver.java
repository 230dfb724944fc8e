/*
 * Relays AudioService broadcasts to the activity it was built with, updating the track title, the
 * play and pause buttons, the seek bar, the time text and the progress timer. Every broadcast is
 * ignored unless host.isPlayingPlaylist() holds, so events from a service playing some other
 * playlist leave this screen alone. STATE_CHANGED maps each PlaybackState to a set of UI changes
 * and then redraws the list. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR each touch only
 * the time or the title.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90487$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio90487 host;

	public Radio90487$AudioServiceReceiver(Radio90487 audioActivity)
	{
		host = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		// Don't do anything unless the active playlist is playing.
		if (host.isPlayingPlaylist()) {
			if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
				intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
				// throws for an unknown name or for null.
				final PlaybackState state = PlaybackState.valueOf(stateString);
				// Preparing puts the seek bar and the time back to the start, so a track that is
				// loading shows 0:00 instead of the previous track's position.
				if (state == PlaybackState.Preparing) {
					if (host.audioService != null) {
						host.setTrackTitle(host.audioService.getNowPlayingText());
					}
					host.updatePlayButtons(true);
					host.stopProgressTimer();
					if (host.seekBar != null) {
						host.seekBar.setProgress(0);
					}
					host.setTimeText("0:00");
				}
				else if (state == PlaybackState.Playing) {
					host.updatePlaybackUi();
					host.updatePlayButtons(true);
					host.stopProgressTimer();
				}
				else if (state == PlaybackState.Paused) {
					host.updatePlayButtons(false);
					host.startProgressTimer();
				}
				else if (state == PlaybackState.Stopped) {
					host.resetProgress();
					host.updatePlayButtons(false);
					host.stopProgressTimer();
					// The title is blanked only when some text other than the no_track placeholder
					// is shown, so the placeholder stays visible after a stop.
					if (host.statusText != null && !host.statusText.equals(host.getString(R.string.no_track))) {
						host.setTrackTitle("");
					}
				}
				// Rows are redrawn after every STATE_CHANGED broadcast, including states that
				// match none of the branches above.
				final BaseAdapter adapter = (BaseAdapter)host.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek position goes to both the seek bar and the time text. When the bar is
				// missing, only the text changes; a missing extra reads as 0, which shows as 0:00.
				if (host.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					host.seekBar.setProgress(seekPosition);
					host.setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					host.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String newTitle = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. A real title is still replaced by an
				// empty one while the service is stopped and a title other than the placeholder is
				// on screen.
				if (newTitle == null || newTitle.length() == 0) {
					newTitle = host.getString(R.string.no_track);
				}
				else if (host.audioService != null) {
					final PlaybackState audioState = host.audioService.getState();
					final String sTitle = host.statusText;
					if (audioState == PlaybackState.Stopped && sTitle != null && !sTitle.equals(host.getString(R.string.no_track))) {
						newTitle = "";
					}
				}
				host.setTrackTitle(newTitle);
			}
			else if (!"com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches here. TRACK_CHANGED passes the activity's filter but changes
				// nothing, and a null message leaves the current title in place.
				final String message = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
				if (message != null) {
					host.setTrackTitle(message);
				}
			}
		}
	}
}
