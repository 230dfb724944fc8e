package com.mivorio.dev497520.app454834;

// handles the result of reading a live stream's status page
final class StreamInfoCallback90495 implements PlaybackCallback {
    final AudioItem item;
    final Radio90495 radio;

    StreamInfoCallback90495(Radio90495 radio0, AudioItem item0) {
        radio = radio0;
        item = item0;
    }

    @Override
    public final void onResolved(StreamInfo result) {
        radio.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String failed, int errorCode) {
        // Only codes -3 and -1 store the failed page in lastMetadataHtml.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastMetadataHtml = failed;
        }
    }
}
