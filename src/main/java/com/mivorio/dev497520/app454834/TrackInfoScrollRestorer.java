/*
 * Moves the ScrollView to radio.trackInfoScrollY at x 0 when run, so the value used is the one
 * current at that moment.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class TrackInfoScrollRestorer implements Runnable {
    final Radio90498 radio;
    final ScrollView scrollView;

    TrackInfoScrollRestorer(Radio90498 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
