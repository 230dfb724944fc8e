package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

// restores the saved scroll position of the track info dialog
final class ScrollRestoreRunnable90495 implements Runnable {
    final ScrollView view;
    final Radio90495 radio;

    ScrollRestoreRunnable90495(Radio90495 radio0, ScrollView view0) {
        radio = radio0;
        view = view0;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
