/*
 * Closes dialog 3 on Radio90505 and shows the unable_to_get_track_info string as a long toast,
 * using the activity as the toast's context.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

/** Handler for when the track info lookup fails **/
final class ShowInfoErrorRunnable implements Runnable
{
    final Radio90505 radio;

    ShowInfoErrorRunnable(Radio90505 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);

        Toast.makeText(radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
