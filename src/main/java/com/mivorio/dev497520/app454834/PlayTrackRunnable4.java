package com.mivorio.dev497520.app454834;

/**
 * Dialog 3 is closed before dialog 2 opens. infoDialogShown is set first so it is already true
 * when showDialog(2) runs.
 */
final class PlayTrackRunnable4 implements Runnable
{
    final Radio90503 radio;
    final AudioItem item;
    final StreamInfo result;

    PlayTrackRunnable4(Radio90503 radio, AudioItem item, StreamInfo result)
    {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        Radio90503.access$3000(this.radio, this.item, this.result);
        Radio90503.access$4400(this.radio);
        this.radio.infoDialogShown = true;
        this.radio.showDialog(2);
        Radio90503.access$3900(this.radio, this.item.getUrl());
    }
}
