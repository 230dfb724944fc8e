/*
 * Receives stream resolution results for one AudioItem on behalf of Radio90504. A resolved stream
 * is handed to postTrackInfo together with the item. An error records the failing url only for
 * codes -3 and -1.
 */
package com.mivorio.dev497520.app454834;

final class PlaybackErrorSecondaryListener implements PlaybackCallback
{
    final Radio90504 radio;
    final AudioItem item;
    PlaybackErrorSecondaryListener(Radio90504 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResolved(StreamInfo streamInfo)
    {
        // Uses the item captured at construction, not one looked up again from the playlist, so a
        // later playlist change does not alter which item is reported.
        this.radio.postTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        String msg = "onError: " + errorCode + " for: " + url;

        // Codes -3 and -1 are handled separately but both store the url in lastBadRadio90504Html. Any other
        // code leaves it unchanged.
        switch (errorCode) {
            case -3:
            {
                this.radio.lastBadRadio90504Html = url;
                break;
            }
            case -1:
            {
                this.radio.lastBadRadio90504Html = url;
                break;
            }
        }
    }
}
