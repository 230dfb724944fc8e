package com.mivorio.dev497520.app454834;

/**
 * Dialog 3 is closed before dialog 2 opens. showingTrackInfo is set first so it is already true
 * when showDialog(2) runs.
 */
final class PlayTrackSecondaryRunnable implements Runnable
{
    final Radio90504 radio;
    final AudioItem item;
    final StreamInfo result;

    PlayTrackSecondaryRunnable(Radio90504 radio, AudioItem item, StreamInfo result)
    {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
