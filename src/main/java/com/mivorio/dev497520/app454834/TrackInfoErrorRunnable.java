/*
 * Handles a failed track info lookup for Radio90503: it closes dialog 3 and shows a long toast.
 * pendingItem and cancellable stay as they are.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Radio90503 radio;

    TrackInfoErrorRunnable(Radio90503 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
