/*
 * Closes dialog 3 and hands the item and its stream data to radio.setTrackInfo. It then resets the
 * scroll to the top, marks the track info as showing and opens dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class Radio90502LoadedRunnable implements Runnable {
	final Radio90502 radio;
	final AudioItem item;
	final StreamInfo trackData;
	
	Radio90502LoadedRunnable(Radio90502 radio, AudioItem item, StreamInfo trackData) {
		this.radio = radio;
		this.item = item;
		this.trackData = trackData;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(item, trackData);
		radio.mTrackInfoScrollY = 0;
		radio.mShowingTrackInfo = true;
		radio.showDialog(2);
	}
}
