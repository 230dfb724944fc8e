/*
 * Scrolls the given ScrollView to the saved offset trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is created.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
    final Radio90503 radio;
    final ScrollView view;

    ScrollRunnable2(Radio90503 radio, ScrollView view)
    {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run()
    {
        this.view.scrollTo(0,this.radio.trackInfoScrollY);
    }
}
