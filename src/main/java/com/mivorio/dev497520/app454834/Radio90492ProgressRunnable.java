/*
 * Updates the playback position display once per run and keeps itself going while the service
 * plays. It writes the position to seekBar when one exists and always to the time text. It
 * re-posts radio.positionUpdater after 1000 ms only while playing, so updates stop once playback
 * stops or pauses. Without an audio service the run does nothing.
 */
package com.mivorio.dev497520.app454834;

final class Radio90492ProgressRunnable implements Runnable {
    Radio90492ProgressRunnable(Radio90492 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00", but the seek bar still receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The re-post rides on the seek bar's handler.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text is updated.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // With no seek bar, currentTimeView is used for posting instead.
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }

    private final Radio90492 radio;
}
