package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class ScrollToPositionTask
        implements Runnable
{

    ScrollToPositionTask(Radio90487 radio90487, ScrollView scrollview)
    {
        radio = radio90487;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        // trackInfoScrollY is read when this runs, not when it is posted; x is always 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    private final Radio90487 radio;
    private final ScrollView view;
}
