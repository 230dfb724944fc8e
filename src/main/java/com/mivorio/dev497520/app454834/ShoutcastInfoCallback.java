/*
 * Hands a resolved lookup to radio.showTrackInfo with the item given at construction. Only error
 * codes -3 and -1 are recorded.
 */
package com.mivorio.dev497520.app454834;

final class ShoutcastInfoCallback
        implements PlaybackCallback
{

    ShoutcastInfoCallback(Radio90488 radio90488, AudioItem audioitem)
    {
        radio = radio90488;
        item = audioitem;
    }

    @Override
    public final void onResolved(StreamInfo resolvedtrack)
    {
        radio.showTrackInfo(item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s);
        // Only codes -3 and -1 record the failing URL in lastBad7Html; any other code leaves lastBad7Html
        // unchanged.
        switch(i)
        {
        case -3:
        case -1:
            radio.lastBad7Html = s;
            break;
        default:
            break;
        }
    }

    /**
     * Both fields are final, so an instance always reports to the same radio and item.
     */
    private final Radio90488 radio;
    private final AudioItem item;
}
