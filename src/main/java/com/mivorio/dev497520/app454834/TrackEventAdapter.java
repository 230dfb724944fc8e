package com.mivorio.dev497520.app454834;

/**
 * Passes resolved tracks on to showMetadata; errors only record the uri, and only for some
 * statuses.
 */
final class TrackEventAdapter implements PlaybackCallback
{
    final Radio90505 radio;
    final AudioItem item;

    TrackEventAdapter(Radio90505 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResolved(StreamInfo track)
    {
        radio.showMetadata(item, track);
    }

    @Override
    public final void onError(String uri, int status)
    {
        String err = "onError: " + status + " for: " + uri;

        switch (status)
        {
            // Only statuses -3 and -1 keep the uri; any other status leaves lastInfoHtml
            // unchanged.
            case -3:
            case -1:
            {
                // Keep the uri reported with these status codes
                radio.lastInfoHtml = uri;
            }
            break;

            default:
                break;
        }
    }
}
