package com.mivorio.dev497520.app454834;

/**
 * Applies a resolved track for one item, opens dialog 2, then calls access$3900 with the item's
 * URL.
 */
final class PlayTrackTask
        implements Runnable
{

    PlayTrackTask(Radio90488 radio90488, AudioItem audioitem, ResolvedTrack resolvedtrack)
    {
        radio = radio90488;
        item = audioitem;
        track = resolvedtrack;
    }

    @Override
    public final void run()
    {
        // Dialog 3 goes before dialog 2 is shown, and access$3900 runs only after that.
        radio.removeDialog(3);
        Radio90488.access$3000(radio, item, track);
        Radio90488.access$4400(radio);
        radio.trackInfoShowing = true;
        radio.showDialog(2);
        Radio90488.access$3900(radio, item.getUrl());
    }

    private final Radio90488 radio;
    private final AudioItem item;
    private final ResolvedTrack track;
}
