/*
 * Callback for a stream info lookup. On success it forwards the item and result to postTrackInfo;
 * on failure it acts by error code.
 */
package com.mivorio.dev497520.app454834;

// handles the result of resolving a track's stream info
final class TrackResolveListener90494 implements PlaybackCallback {
    final AudioItem item;
    final Radio90494 radio;

    TrackResolveListener90494(Radio90494 radio0, AudioItem worked) {
        radio = radio0;
        item = worked;
    }

    @Override
    public final void onResolved(StreamInfo result) {
        radio.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String failed, int errorCode) {
        String s = new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(failed).toString();
        // Codes -1 and -3 store the failed string in lastHtml; any other code does nothing.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = failed;
        }
    }
}
