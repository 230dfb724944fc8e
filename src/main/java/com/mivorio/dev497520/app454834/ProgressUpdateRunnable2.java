/*
 * Reads the playback position from the audio service and shows it in the time text and, when
 * present, on the seek bar. It then reposts activity.progressUpdater after 1000 ms while playback
 * continues.
 */
package com.mivorio.dev497520.app454834;

// updates the playback position display, repeating every second while playing
final class ProgressUpdateRunnable2 implements Runnable {
    final Radio90494 activity;

    ProgressUpdateRunnable2(Radio90494 radio0) {
        activity = radio0;
    }

    @Override
    public void run() {
        // Without an audio service, nothing is shown and nothing is reposted, which ends the loop.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int streamTime90494;
                streamTime90494 = activity.audioService.getPosition();
                // A position of -1 shows 0:00, and the seek bar still receives -1.
                if (streamTime90494 != -1) {
                    activity.seekBar.setProgress(streamTime90494);
                    activity.setTimeText(TimeFormatter.format(streamTime90494));
                } else {
                    activity.seekBar.setProgress(streamTime90494);
                    activity.setTimeText("0:00");
                }

                // Reposting only while isPlaying stops the loop once playback pauses or stops.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }

            } else {
                int streamTime90494;
                streamTime90494 = activity.audioService.getPosition();
                if (streamTime90494 != -1)
                    activity.setTimeText(TimeFormatter.format(streamTime90494));
                else {
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // In this branch, timeCurrentView is used to post the repeat, so it must be
                    // non-null.
                    activity.timeCurrentView.postDelayed(activity.progressUpdater, 1000);
                }

            }

        }
    }
}
