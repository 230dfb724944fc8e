package com.mivorio.dev497520.app454834;

import android.view.View;

final class BlinkIconTask
        implements Runnable
{

    BlinkIconTask(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void run()
    {
        // Each run toggles timeCurrentView between VISIBLE (0) and INVISIBLE (4), which keeps its layout
        // space.
        if(radio.timeCurrentView != null)
        {
            if(radio.blinkHidden)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            Radio90488 radio90488 = radio;
            boolean hidden;
            // blinkHidden flips only when timeCurrentView exists, so both stay in step.
            if(!radio.blinkHidden)
                hidden = true;
            else
                hidden = false;
            radio90488.blinkHidden = hidden;
        }
    }

    private final Radio90488 radio;
}
