package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class RadioScrollToPositionTask
        implements Runnable
{

    RadioScrollToPositionTask(Radio90488 radio90488, ScrollView scrollview)
    {
        radio = radio90488;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        // trackInfoScrollY is read when this runs, not when it is posted; x is always 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    private final Radio90488 radio;
    private final ScrollView view;
}
