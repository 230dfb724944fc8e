/*
 * PlaybackCallback for Radio90487 tied to one AudioItem. A resolved track is handed to
 * postTrackInfo with that item. Errors only update lastHtml, and the built message string is never
 * used.
 */
package com.mivorio.dev497520.app454834;

final class RadioTrackCallback
        implements PlaybackCallback
{

    RadioTrackCallback(Radio90487 radio90487, AudioItem audioitem)
    {
        radio = radio90487;
        item = audioitem;
    }

    @Override
    public final void onResolved(StreamInfo resolvedtrack)
    {
        // The item captured at construction is paired with the track, so the result stays tied to
        // the item that was requested.
        radio.postTrackInfo(item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s);
        // Only codes -3 and -1 record the failing URL in lastHtml; any other code leaves lastHtml
        // unchanged.
        switch(i)
        {
        case -3:
        case -1:
            radio.lastHtml = s;
            break;
        default:
            break;
        }
    }

    private final Radio90487 radio;
    private final AudioItem item;
}
