package com.mivorio.dev497520.app454834;

/**
 * Receives the resolution result for one AudioItem and hands it to its Radio90488.
 */
final class RadioPlaybackCallback
        implements PlaybackCallback
{

    RadioPlaybackCallback(Radio90488 radio90488, AudioItem audioitem)
    {
        radio = radio90488;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        Radio90488.access$3500(radio, item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s);
        // Only codes -3 and -1 record the failing URL in errorUrl; any other code leaves errorUrl
        // unchanged.
        switch(i)
        {
        case -3:
        case -1:
            radio.errorUrl = s;
            break;
        default:
            break;
        }
    }

    private final Radio90488 radio;
    private final AudioItem item;
}
