/*
 * Clears radio.showingTrackInfo when a dialog button is clicked, whichever button it is.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90492DismissListener implements DialogInterface.OnClickListener {
    Radio90492DismissListener(Radio90492 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    private final Radio90492 radio;
}
