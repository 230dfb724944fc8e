package com.mivorio.dev497520.app454834;

/**
 * Passes each stream result on together with the item this listener was built for.
 */
final class PlaybackErrorSecondaryListener implements PlaybackListener
{
    final Radio90504 radio;
    final AudioItem item;
    PlaybackErrorSecondaryListener(Radio90504 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onPlaybackResult(StreamInfo streamInfo)
    {
        Radio90504.access$3500(this.radio, this.item, streamInfo);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        String msg = "onError: " + errorCode + " for: " + url;

        // Codes -3 and -1 are handled separately but both store the url in errorMessage. Any other
        // code leaves it unchanged.
        switch (errorCode) {
            case -3:
            {
                this.radio.errorMessage = url;
                break;
            }
            case -1:
            {
                this.radio.errorMessage = url;
                break;
            }
        }
    }
}
