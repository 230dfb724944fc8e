package com.mivorio.dev497520.app454834;

import android.view.View;

final class ProgressTickListener
        implements Runnable
{

    ProgressTickListener(Radio90487 radio90487)
    {
        radio = radio90487;
    }

    @Override
    public final void run()
    {
        // Each run toggles timeText between VISIBLE and INVISIBLE, which keeps its layout space.
        if(radio.timeText != null)
        {
            if(radio.listReady)
                radio.timeText.setVisibility(View.VISIBLE);
            else
                radio.timeText.setVisibility(View.INVISIBLE);
            radio.listReady = !radio.listReady;
        }
    }

    private final Radio90487 radio;
}
