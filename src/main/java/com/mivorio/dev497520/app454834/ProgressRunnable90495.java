/*
 * Shows the service's playback position in the time label and, if present, the seek bar. Each run
 * reposts itself after one second only while the service is playing, and a null service ends the
 * loop.
 */
package com.mivorio.dev497520.app454834;

// updates the playback position display, repeating every second while playing
final class ProgressRunnable90495 implements Runnable {
    final Radio90495 radio;

    ProgressRunnable90495(Radio90495 radio0) {
        radio = radio0;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            // -1 means there is no position; the time then shows 0:00.
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            if (position != -1) {
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                if (radio.seekBar != null) {
                    // The repost goes to whichever view exists, so currentTimeView must be
                    // non-null when there is no seek bar.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                } else {
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
