/*
 * Shows the audio service's current position on radio's seek bar (when there is one) and as time
 * text. While the service is playing, it schedules radio.positionUpdater to run again after 1000
 * ms. With no audio service nothing happens and nothing is rescheduled.
 */
package com.mivorio.dev497520.app454834;

final class ProgressUpdateRunnable3 implements Runnable {
    final Radio90497 radio;

    ProgressUpdateRunnable3(Radio90497 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" rather than formatted; any other value goes
                // through TimeFormatter.format.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Rescheduling stops as soon as the service is not playing, so the updates end on
                // pause or stop and must be posted again to resume.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text changes, and the next run is posted
                // through timeCurrentView, which must be non-null on this path.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
