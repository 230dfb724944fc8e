/*
 * Turns audio service broadcasts into updates of a Radio90492 activity's controls, reading and
 * writing its seekBar, blinkTimer, currentTimeView and statusText fields directly. Every broadcast
 * is ignored unless the service is playing the activity's own playlist. State changes drive the
 * play/pause buttons, the time text, the seek bar and the blinking of the paused time, and then
 * redraw the list. Position, now-playing text and error broadcasts update only the time or the
 * title.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90492$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Fixed for the receiver's life; the activity's onStart creates a new receiver with itself
     * each time it registers one.
     */
    private final Radio90492 activity;
    public Radio90492$AudioServiceReceiver(Radio90492 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Radio90492 activity = this.activity;

        // Gating on the service playing this activity's playlist keeps broadcasts about any other
        // playlist from touching these controls.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown name, so the STATE extra must be present and
                // must name a PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(stateText);
                switch (state) {
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayButtons(true);
                        if (activity.blinkTimer != null
                                && activity.currentTimeView != null) {
                            activity.blinkTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused starts blinkTimer to blink the time. Playing, Stopped and
                    // Preparing stop it and force the time visible, so the view is never left
                    // hidden mid-blink.
                    case Paused:
                        activity.updatePlayButtons(false);
                        if (activity.blinkTimer != null) {
                            activity.blinkTimer.start();
                        }
                        break;
                    case Stopped:
                        // The activity's onStop nulls seekBar, so it is looked up again here
                        // before being reset to zero.
                        if (null == activity.seekBar) {
                            activity.seekBar = (SeekBar) activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayButtons(false);
                        if (activity.blinkTimer != null
                                && activity.currentTimeView != null) {
                            activity.blinkTimer.stop();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                        // statusText is compared with the no_track string: a real title is blanked
                        // on stop, while the no_track placeholder is left showing.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Preparing shows the service's now-playing text and the pause button at once,
                    // and resets the seek bar and time to zero before any position broadcast
                    // arrives.
                    case Preparing:
                        if (null != activity.audioService) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        if (activity.blinkTimer != null
                                && activity.currentTimeView != null) {
                            activity.blinkTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every STATE_CHANGED broadcast, including states that
                // fall to the default case; the cast requires the list adapter to be a
                // BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // SEEK_POSITION defaults to 0 when absent. The same value feeds the seek bar and
                // TimeFormatter, so both show one position; without a seek bar only the time text
                // changes.
                if (activity.seekBar != null) {
                    int playing = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(playing);
                    activity.setTimeText(TimeFormatter.format(playing));
                } else {
                    int playing = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(playing));
                }
            } else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
                String labelText;
                // A missing or empty text shows the no_track placeholder instead of a blank title.
                if (null == nowPlayingText || nowPlayingText.length() == 0) {
                    labelText = activity.getString(R.string.no_track);
                } else {
                    labelText = nowPlayingText;
                    // While the service is stopped and the title is not the placeholder, the label
                    // is blanked, which matches what the Stopped branch above does to the title.
                    if (null != activity.audioService
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        labelText = "";
                    }
                }
                activity.setTrackTitle(labelText);
            } else if ("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title unchanged.
                String errorMsg = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
