/*
 * Mirrors audio service broadcasts onto the Radio90504 screen. State changes switch the play and
 * pause buttons, seek bar, elapsed time and title. Position updates move the seek bar and time
 * text, and now-playing and error messages replace the title. It works directly on the activity's
 * package-visible fields and helpers. It ignores every broadcast while the service holds a
 * playlist other than the one this screen shows.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90504$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views and fields each broadcast updates; set once by the constructor.
	 */
	final Radio90504 radio;
	
	public Radio90504$AudioServiceReceiver(Radio90504 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// isPlayingPlaylist needs both the service reference and the playlist, so nothing is
		// updated before the service is bound and a playlist exists.
		if (radio.isPlayingPlaylist())
		{
			if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action))
			{
				String newState = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
				intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so senders must put the
				// name of a PlaybackState constant.
				switch (PlaybackState.valueOf(newState))
				{
				case Preparing:
					if (radio.audioService != null)
					{
						radio.setTitleText(radio.audioService.getNowPlayingText());
					}
					// Passing true shows the pause button while the track is still preparing, as
					// the Playing case does.
					radio.updatePlayPauseButtons(true);
					// Stops the timer that the Paused case starts and forces the time view back to
					// visible.
					if (radio.progressTimer != null && radio.timeCurrentView != null)
					{
						radio.progressTimer.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;

				case Stopped:
					// seekBar is set to null in onStop, so it is looked up again here before being
					// reset to zero.
					if (radio.seekBar == null)
					{
						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.progressTimer != null && radio.timeCurrentView != null)
					{
						radio.progressTimer.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Blanks the title unless it already shows the no-track text, so a stopped
					// player shows either that text or nothing.
					if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
					{
						radio.setTitleText("");
					}
	                break;

				case Playing:
					radio.refreshPlaybackUi();
					radio.updatePlayPauseButtons(true);
					if (radio.progressTimer != null && radio.timeCurrentView != null)
					{
						radio.progressTimer.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
	                break;
	                
	            // Paused starts progressTimer; the other handled states stop it.
	            case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.progressTimer != null)
					{
						radio.progressTimer.start();
					}
	            	break;

				default:
					break;
				}
				// Rows are redrawn after every state change, including unhandled states, so the
				// list can reflect the new state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action))
			{
				if (radio.seekBar != null)
				{
					// The position from the extra (0 when absent) goes to both the seek bar and
					// the formatted time text; with no seek bar only the text changes.
					int seekPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String now = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
				// A missing or empty text is shown as the no-track string.
				if ((now == null) || (now.length() == 0))
				{
					now = radio.getString(R.string.no_track);
				}
				else
				{
					// While the service is stopped, any new text blanks the title unless the title
					// shows the no-track string, keeping it in line with the Stopped case.
					if ((radio.audioService != null) &&
							(radio.audioService.getState() == PlaybackState.Stopped) &&
							(radio.statusText != null) &&
							(!radio.statusText.equals(radio.getString(R.string.no_track))))
					{
						now = ""; 
					}
				}
				radio.setTitleText(now);
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action))
			{
				// Track changes need no handling here.
			}
			else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action))
			{
				final String error = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it is.
				if (error != null)
				{
					radio.setTitleText(error);
				}
			}
		}
	}
}
