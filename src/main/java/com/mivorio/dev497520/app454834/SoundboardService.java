/*
 * An audio service for a soundboard. Its onStartCommand maps the soundboard action intents to
 * playback methods inherited from AudioService. PLAY restarts a sound that is already playing from
 * the beginning, and audio focus is requested only when it is not yet held. The stop, pause,
 * release, reset and message hooks do nothing. The action getters return the same action strings
 * that onStartCommand dispatches.
 */
package com.mivorio.dev497520.app454834;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	
	@Override final void playFromIntent(Intent intent) {
		// Restart the sound from the beginning if it is already playing
		if (this.playbackState == PlaybackState.Playing && this.player != null && this.player.supports(PlayerCapability.SEEK_TO)) {
			this.player.seekTo(0);
		}
		super.playFromIntent(intent);
	}

	/**
	 * Sets the Playing state and appends the localized "playing" label to the title before
	 * notifyReady, so whatever is notified sees the final state.
	 */
	@Override public void onPrepared(MediaPlayer mplayer) {
		this.setPlaybackState(PlaybackState.Playing);
		this.setTrackTitle(this.getCurrentTitle() + " (" + this.getString(R.string.audio_notification_playing) + ")");
		
		this.notifyReady();
	}

	@Override protected final void onStopHook() {}

	@Override protected final void onPauseHook() {}
	
	@Override protected final void onReleaseResources() {}

	@Override public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/**
	 * A null intent or an unknown action is ignored.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev497520.app454834.soundboard.action.PLAY".equals(action))
			{
				this.playFromIntent(intent);
			} else if ("com.mivorio.dev497520.app454834.soundboard.action.PAUSE".equals(action)) {
				this.pausePlayback(true);
			} else if ("com.mivorio.dev497520.app454834.soundboard.action.SKIP".equals(action)) {
				this.skipTrack();
				
			} else if ("com.mivorio.dev497520.app454834.soundboard.action.STOP".equals(action)) {
				this.stopPlayback();
			} else if ("com.mivorio.dev497520.app454834.soundboard.action.REWIND".equals(action)) {
				this.rewind();
				
			} else if ("com.mivorio.dev497520.app454834.soundboard.action.URL".equals(action)) {
				this.playUrl(intent);
			} else if ("com.mivorio.dev497520.app454834.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				this.pauseIfPlaying();
			} else if ("com.mivorio.dev497520.app454834.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				this.playIfPaused(intent);
			}
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// new intents are pending.
		return START_NOT_STICKY;
	}
	
	@Override protected final void onResetState() {}

	/**
	 * Focus is requested only when it is not already held. If the request fails, focusState stays
	 * unchanged, so the next call tries again.
	 */
	@Override final void updateFocus() {
        if (this.focusState != AudioFocusState.Focused && this.focusHelper != null &&
        		this.focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            this.focusState = AudioFocusState.Focused;
        }
    }

	@Override protected final void onPlayerMessage(String message) {
	}
	
	@Override protected final void onPlayerTimedMessage(String message, long offset) {
		
	}
	
	@Override final int getPlayerType() { return 1; }
	
	@Override final int getPlayerVariant() { return 2; }
	
	/**
	 * Each action string returned here is one that onStartCommand handles.
	 */
	@Override public final String getPlayAction() { return "com.mivorio.dev497520.app454834.soundboard.action.PLAY"; }

	@Override public final String getPauseAction() { return "com.mivorio.dev497520.app454834.soundboard.action.PAUSE"; }

	@Override public final String getStopAction() { return "com.mivorio.dev497520.app454834.soundboard.action.STOP"; }

	@Override public final String getNextAction() { return "com.mivorio.dev497520.app454834.soundboard.action.SKIP"; }

	@Override public final String getPreviousAction() { return "com.mivorio.dev497520.app454834.soundboard.action.REWIND"; }
}
