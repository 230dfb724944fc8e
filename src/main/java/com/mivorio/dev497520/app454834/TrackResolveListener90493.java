/*
 * Callback for a stream info lookup. On success it passes the item and stream info to the
 * activity's fetchTrackInfo; on failure it acts according to the error code.
 */
package com.mivorio.dev497520.app454834;

    // handles the result of resolving a track's stream info
    final class TrackResolveListener90493 implements PlaybackCallback {
        final AudioItem item;
        final Radio90493 radio;

        TrackResolveListener90493(Radio90493 radio0, AudioItem worked) {
            radio = radio0;
            item = worked;
        }

        @Override
        public final void onResolved(StreamInfo streamInfo) {
            radio.fetchTrackInfo(item, streamInfo);
        }

        @Override
        public final void onError(String failed, int errorCode) {
            String s = new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(failed).toString();
            // Only codes -1 and -3 store the failed string in lastBadHtml; other codes are
            // ignored.
            switch (errorCode) {
                case -3:
                case -1:
                    radio.lastBadHtml = failed;
            }
        }
    }
