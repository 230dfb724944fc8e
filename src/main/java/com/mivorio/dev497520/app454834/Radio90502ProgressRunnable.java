/*
 * Updates the playback position display from the audio service. It writes the position to the seek
 * bar when there is one, and to the time text either way.
 */
package com.mivorio.dev497520.app454834;

final class Radio90502ProgressRunnable implements Runnable {
	final Radio90502 radio;
	
	Radio90502ProgressRunnable(Radio90502 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.mAudioService != null) {
			if (radio.mSeekBar != null) {
				int i = radio.mAudioService.getPosition();
				// A position of -1 is shown as "0:00" instead of being formatted, and the seek bar
				// still receives -1.
				if (i != -1) {
					radio.mSeekBar.setProgress(i);
					radio.setTimeText(TimeFormatter.format(i));
				} else {
					radio.mSeekBar.setProgress(i);
					radio.setTimeText("0:00");
				}
				// mPositionUpdater is posted again after 1000 ms only while playing, so updates
				// stop once playback stops.
				if (radio.mAudioService.isPlaying()) {
					radio.mSeekBar.postDelayed(radio.mPositionUpdater, 1000L);
				}
			} else {
				int j = radio.mAudioService.getPosition();
				if (j != -1) {
					radio.setTimeText(TimeFormatter.format(j));
				} else {
					radio.setTimeText("0:00");
				}
				// Without a seek bar, mCurrentTimeView carries the repost, so it must be non-null
				// whenever the player is playing.
				if (radio.mAudioService.isPlaying()) {
					radio.mCurrentTimeView.postDelayed(radio.mPositionUpdater, 1000L);
				}
			}
		}
	}
}
