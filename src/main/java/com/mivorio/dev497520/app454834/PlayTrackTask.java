package com.mivorio.dev497520.app454834;

/**
 * Applies a resolved track for one item, then opens dialog 2.
 */
final class PlayTrackTask
        implements Runnable
{

    PlayTrackTask(Radio90488 radio90488, AudioItem audioitem, StreamInfo resolvedtrack)
    {
        radio = radio90488;
        item = audioitem;
        track = resolvedtrack;
    }

    @Override
    public final void run()
    {
        // Dialog 3 goes before dialog 2 is shown.
        radio.removeDialog(3);
        radio.setTrackInfo(item, track);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio90488 radio;
    private final AudioItem item;
    private final StreamInfo track;
}
