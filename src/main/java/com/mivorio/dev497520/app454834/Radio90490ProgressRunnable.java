/*
 * Updates the shown playback position on the seek bar and time text, or on the time text only when
 * there is no seek bar. It reposts the progressUpdater field every 1000 ms for as long as the
 * service reports playing.
 */
package com.mivorio.dev497520.app454834;

final class Radio90490ProgressRunnable implements Runnable {

    final Radio90490 radio;

    Radio90490ProgressRunnable(Radio90490 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // When the service reports -1, the text reads 0:00 and the seek bar progress is
                // set to -1.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                // After playback stops the chain is not renewed; updates resume only when
                // progressUpdater is posted again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                int i = radio.audioService.getPosition();
                if (i != -1) {
                    radio.setTimeText(TimeFormatter.format(i));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
