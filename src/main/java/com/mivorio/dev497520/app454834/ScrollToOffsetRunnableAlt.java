package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

// Restores the saved scroll offset of the track info view
final class ScrollToOffsetRunnableAlt implements Runnable
{

    final Radio90505 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnableAlt(Radio90505 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read at run time, so a value saved after posting still applies; x is
        // always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
