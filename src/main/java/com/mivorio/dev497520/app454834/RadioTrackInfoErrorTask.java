/*
 * Runnable that removes dialog 3 from Radio90488 and shows a long toast saying that track info
 * could not be obtained. It leaves currentTask and gettingTrackInfoItem as they are.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

final class RadioTrackInfoErrorTask
        implements Runnable
{

    RadioTrackInfoErrorTask(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Radio90488 radio;
}
