package com.mivorio.dev497520.app454834;

/**
 * Fills the track info for one item from its stream info, then opens dialog 2.
 */
final class TrackInfoReadyRunnable
        implements Runnable
{

    TrackInfoReadyRunnable(Radio90487 radio90487, AudioItem audioitem, StreamInfo streaminfo)
    {
        radio = radio90487;
        item = audioitem;
        info = streaminfo;
    }

    @Override
    public final void run()
    {
        // Dialog 3 goes before dialog 2 is shown.
        radio.removeDialog(3);
        radio.setTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio90487 radio;
    private final AudioItem item;
    private final StreamInfo info;
}
