package com.mivorio.dev497520.app454834;

final class Radio90490ProgressRunnable implements Runnable {

    final Radio90490 radio;

    Radio90490ProgressRunnable(Radio90490 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Reposts every second while playing; the loop stops once playback stops or the service is
        // gone.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getCurrentPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    Radio90490.setTimeText(radio, Radio90490.formatTime(i));
                } else {
                    radio.seekBar.setProgress(i);
                    Radio90490.setTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The next tick is posted through radio.progressUpdater one second later.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, the next tick is posted on timeView, which must then be
                // non-null.
                Radio90490.updateControls();
                int i = radio.audioService.getCurrentPosition();
                if (i != -1) {
                    Radio90490.setTimeText(radio, Radio90490.formatTime(i));
                } else {
                    Radio90490.setTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Same one-second repost, on timeView instead of the seek bar.
                    radio.timeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
