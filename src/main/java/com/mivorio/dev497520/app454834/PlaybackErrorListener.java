/*
 * Receives stream resolution results for one AudioItem on behalf of Radio90503. A resolved stream
 * goes to fetchTrackInfo together with the item. An error with code -3 or -1 records the failing
 * url in lastBadHtml.
 */
package com.mivorio.dev497520.app454834;

final class PlaybackErrorListener implements PlaybackCallback
{
    final Radio90503 radio;
    final AudioItem item;
    PlaybackErrorListener(Radio90503 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResolved(StreamInfo streamInfo)
    {
        // Uses the item captured at construction, not one looked up again.
        this.radio.fetchTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        String msg = "onError: " + errorCode + " for: " + url;

        // Only codes -3 and -1 store the url in lastBadHtml. Any other code leaves it unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                this.radio.lastBadHtml = url;
                break;
        }
    }
}
