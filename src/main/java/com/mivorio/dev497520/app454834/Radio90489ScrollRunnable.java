/*
 * Scrolls the given view to the saved trackInfoScrollY at the left edge; the track-info paths zero
 * that value, which gives the top.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class Radio90489ScrollRunnable implements Runnable {

    final Radio90489 radio;
    final ScrollView view;

    Radio90489ScrollRunnable(Radio90489 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
