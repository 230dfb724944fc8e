/*
 * When run, scrolls the given scroll view vertically to the radio's saved track info offset,
 * keeping the horizontal position at zero.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class RadioScrollPositionRunnable implements Runnable {
   final ScrollView view;
   final Radio90500 radio;

   RadioScrollPositionRunnable(Radio90500 radio, ScrollView view) {
      this.radio = radio;
      this.view = view;
   }

   @Override
   public final void run() {
      this.view.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
