/*
 * Refreshes Radio90503's playback position once per run and reposts positionUpdater every 1000 ms
 * while the service is playing. A paused or stopped service ends the loop until something posts it
 * again. The position from audioService goes to the seek bar when there is one, and the time text
 * is always updated.
 */
package com.mivorio.dev497520.app454834;

final class ProgressUpdateRunnable4 implements Runnable
{
    final Radio90503 radio;

    ProgressUpdateRunnable4(Radio90503 radioActivity)
    {
        this.radio = radioActivity;
    }

    @Override
    public final void run()
    {
        // Without a service nothing is updated and nothing is reposted, so the loop stops.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            } else {
                // With no progress bar, only the time text is updated and currentTimeView carries
                // the repost.
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
