/*
 * Updates the Radio90498 screen from the audio service's broadcasts. Playback state changes drive
 * the play/pause buttons, progress timer, seek bar, time text and list redraw. Position updates
 * move the seek bar and time text, and now-playing text and error broadcasts set the track title.
 * Every broadcast is dropped while the service is not playing the activity's own playlist, so
 * events from another playlist never touch this screen.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90498$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor; every handler reads and changes this activity's fields and
	 * calls its static bridges.
	 */
	final Radio90498 activity;
			
	public Radio90498$AudioServiceReceiver(Radio90498 radio)
	{
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!activity.isPlayingThisPlaylist()) {
			return;
		}
		if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
			intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
			
			// state must be the exact name of a PlaybackState constant; a missing extra or an
			// unknown name makes valueOf throw.
			PlaybackState value = PlaybackState.valueOf(state);
			switch (value)
			{
				default:
					break;
				// A new track is starting: the title comes from the service, the buttons show
				// pause, and the seek bar and time text go back to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Radio90498.callUpdatePlayButtons(activity, true);
					Radio90498.stopProgress(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio90498.callSetTimeText(activity, "0:00");
					break;
				case Playing: 
					Radio90498.hasSeekBar();
					Radio90498.hasTimeDisplay();
					activity.refreshPlaybackUi();
					Radio90498.callUpdatePlayButtons(activity, true);
					Radio90498.stopProgress(activity);
					break;
				// Paused starts the progress timer; Preparing, Playing and Stopped all stop it.
				case Paused: 
					Radio90498.callUpdatePlayButtons(activity, false);
					Radio90498.startProgress(activity);
					break;
				case Stopped: 
					Radio90498.resetProgress(activity);
					Radio90498.callUpdatePlayButtons(activity, false);
					Radio90498.stopProgress(activity);
					// The title is blanked only when it currently shows something other than the
					// no_track text; a null title is left alone.
					if ((activity.statusText == null) || (activity.statusText.equals(activity.getString(R.string.no_track)))) {
						break;
					}
					activity.setTrackTitle("");
					break;
			}
			// Redrawn after every state change so the rows reflect the new playback state; the
			// cast assumes the adapter is a BaseAdapter.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action))
		{
			// The position extra defaults to 0 when absent; without a seek bar only the time text
			// follows it.
			if (activity.seekBar != null)
			{
				int position1 = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position1);
				Radio90498.callSetTimeText(activity, Radio90498.formatTime(position1));
			}
			else
			{
				Radio90498.hasTimeDisplay();
				int position1 = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
				Radio90498.callSetTimeText(activity, Radio90498.formatTime(position1));
			}
		}
		else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			Radio90498.showsNowPlayingText();
			String text = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
			// Empty or missing text becomes no_track. A real text is blanked instead while the
			// service is stopped and the title shows something other than no_track, so a stopped
			// player keeps an empty title.
			if ((text == null) || (text.length() == 0)) {
				text = activity.getString(R.string.no_track);
			} else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
				text = "";
			}
			activity.setTrackTitle(text);
		}
		else
		{
			if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action))
			{
				return;
			}
			if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
				if (text != null) {
					activity.setTrackTitle(text);
				}
				return;
			}
		}
	}
}
