/*
 * Refreshes Radio90505's time display from the audio service's position. While the service reports
 * playing, it reposts radio.progressUpdater one second later, so the update repeats until playback
 * stops. When a seek bar exists, the bar is updated too and carries the repost; otherwise
 * timeCurrentView carries it.
 */
package com.mivorio.dev497520.app454834;

// Updates the playback position once a second while playing
final class ProgressUpdateRunnable5 implements Runnable {

    final Radio90505 radio;

    ProgressUpdateRunnable5(Radio90505 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position = -1;

            if (radio.seekBar != null) {
                position = radio.audioService.getPosition();
                // A position of -1 shows the fixed text 0:00 instead of a formatted time, while
                // the seek bar still receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);

                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);

                    radio.setTimeText("0:00");
                }

                // This is checked after the update, so the last position is still shown when
                // playback stops; with no repost, the loop ends.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater,
                            1000);
                }
            } else {
                position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater,
                            1000);
                }
            }
        }
    }
}
