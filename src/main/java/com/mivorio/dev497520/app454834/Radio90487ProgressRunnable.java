/*
 * Updates a Radio90487 screen's seek bar and time text from the audio service position. While the
 * service is playing and timeText exists, it reposts itself on timeText after one second, which
 * keeps the display ticking until playback stops.
 */
package com.mivorio.dev497520.app454834;

final class Radio90487ProgressRunnable
        implements Runnable
{

    Radio90487ProgressRunnable(Radio90487 radio90487)
    {
        radio = radio90487;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            int i = radio.audioService.getPosition();
            // -1 means no position; the time then reads 0:00.
            if(radio.seekBar != null)
                radio.seekBar.setProgress(i);
            if(i != -1)
                radio.setTimeText(TimeFormatter.format(i));
            else
                radio.setTimeText("0:00");
            if(radio.audioService.isPlaying() && radio.timeText != null)
                radio.timeText.postDelayed(radio.progressRunnable, 1000L);
        }
    }

    private final Radio90487 radio;
}
