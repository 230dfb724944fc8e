package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

// restores the saved scroll position of the track info dialog
final class ScrollToBottomRunnable90494 implements Runnable {
    final ScrollView view;
    final Radio90494 radio;

    ScrollToBottomRunnable90494(Radio90494 radio0, ScrollView view0) {
        radio = radio0;
        view = view0;
    }
    @Override
    public final void run() {
        // Reads trackInfoScrollY when run, not when built, so the latest offset is used.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
