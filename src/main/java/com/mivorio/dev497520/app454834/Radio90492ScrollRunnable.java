/*
 * Restores the track info scroll position by scrolling the given view to radio.trackInfoScrollY,
 * with x fixed at 0. Code that fills new info resets that value to 0.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class Radio90492ScrollRunnable implements Runnable {
    Radio90492ScrollRunnable(Radio90492 radio, ScrollView view) {
        this.radio = radio;
        this.scrollView = view;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    private final Radio90492 radio;
    private final ScrollView scrollView;
}
