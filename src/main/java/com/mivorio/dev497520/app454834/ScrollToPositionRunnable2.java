/*
 * Scrolls the given ScrollView back to the vertical offset kept in Radio90491's trackInfoScrollY,
 * with the horizontal offset set to 0.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
   final Radio90491 radio;
   final ScrollView view;

   ScrollToPositionRunnable2(Radio90491 radio, ScrollView view) {
      this.radio = radio;
      this.view = view;
   }

   @Override
   public final void run() {
      this.view.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
