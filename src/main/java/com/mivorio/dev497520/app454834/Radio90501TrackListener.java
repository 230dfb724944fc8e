package com.mivorio.dev497520.app454834;

/**
 * Per-item playback callback that hands each resolved track back to the radio along with this
 * item.
 */
final class Radio90501TrackListener implements PlaybackCallback {
	final Radio90501 radio;
	final AudioItem item;
	
	Radio90501TrackListener(Radio90501 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onResolved(StreamInfo track) {
		radio.loadTrackInfo(item, track);
	}
	
	@Override
	public final void onError(String url, int code) {
		String str = "onError: " + code + " for: " + url;
		switch (code) {
		// Only codes -3 and -1 record the URL in mLastBad7Html; every other code is ignored.
		case -3:
		case -1:
			radio.mLastBad7Html = url;
			return;
		default:
			return;
		}
	}
}
