package com.mivorio.dev497520.app454834;

final class ProgressUpdater
        implements Runnable
{

    ProgressUpdater(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.progressBar != null)
            {
                int i = radio.audioService.getPosition();
                // -1 means no position; it is still passed to setProgress, and the time reads
                // 0:00.
                if(i != -1)
                {
                    radio.progressBar.setProgress(i);
                    Radio90488.access$6300(radio, Radio90488.access$2800(i));
                } else
                {
                    radio.progressBar.setProgress(i);
                    Radio90488.access$6300(radio, "0:00");
                }
                // Reposts itself every second only while playing, so pausing or stopping ends the
                // loop.
                if(radio.audioService.isPlaying())
                    radio.progressBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // With no progress bar the time text is still updated and the repost goes through
                // timeView.
                Radio90488.access$3800();
                int j = radio.audioService.getPosition();
                if(j != -1)
                    Radio90488.access$6300(radio, Radio90488.access$2800(j));
                else
                    Radio90488.access$6300(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.timeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    private final Radio90488 radio;
}
