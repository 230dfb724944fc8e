/*
 * Each run shows or hides Radio90506's timeCurrentView according to blinkOn, so running it
 * repeatedly makes the time blink.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

// Blinks the current time view
final class ToggleVisibilityRunnableAlt implements Runnable
{

    final Radio90506 radio;

    ToggleVisibilityRunnableAlt(Radio90506 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            if (radio.blinkOn)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // blinkOn is flipped after it is applied, so a run with blinkOn true shows the view
            // now and the next run hides it.
            radio.blinkOn = !radio.blinkOn;
        }
    }

}
