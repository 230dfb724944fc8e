/*
 * Self-rescheduling Runnable that shows the playback position of Radio90498's audioService once a
 * second. It sets the seek bar when one exists and always updates the time text. It posts itself
 * again only while the service reports it is playing, so a pause or stop ends the cycle until
 * something posts it again. Nothing happens at all when audioService is null.
 */
package com.mivorio.dev497520.app454834;

final class ProgressUpdater
        implements Runnable
{

    ProgressUpdater(Radio90498 radio90498)
    {
        radio = radio90498;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int i = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar unchanged, but the text shows "0:00"
                // instead of a formatted time.
                if(i != -1)
                {
                    radio.seekBar.setProgress(i);
                    Radio90498.callSetTimeText(radio, Radio90498.formatTime(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    Radio90498.callSetTimeText(radio, "0:00");
                }
                // The repeat is posted on the seek bar's queue, 1000 ms later, and it re-enters
                // this same run through radio.progressUpdater.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // With no seek bar, only the time text changes, and the repeat is posted on
                // currentTimeView instead.
                int j = radio.audioService.getPosition();
                if(j != -1)
                    Radio90498.callSetTimeText(radio, Radio90498.formatTime(j));
                else
                    Radio90498.callSetTimeText(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    private final Radio90498 radio;
}
