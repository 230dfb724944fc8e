/*
 * Closes dialog 3 and fills Radio90506's track info fields from the item and the resolved
 * StreamInfo through setTrackInfo. It then resets the saved scroll offset to the top and opens
 * dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev497520.app454834;

// Shows the track info dialog for a resolved item
final class StartPlaybackRunnableAlt implements Runnable
{
    final Radio90506 radio;
    final AudioItem item;
    final StreamInfo track;

    StartPlaybackRunnableAlt(Radio90506 radio, AudioItem item,
                             StreamInfo track)
    {
        this.radio = radio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.setTrackInfo(item, track);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
