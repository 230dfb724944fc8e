package com.mivorio.dev497520.app454834;

final class Radio90502LoadedRunnable implements Runnable {
	final Radio90502 radio;
	final AudioItem item;
	final ResolvedTrack trackData;
	
	Radio90502LoadedRunnable(Radio90502 radio, AudioItem item, ResolvedTrack trackData) {
		this.radio = radio;
		this.item = item;
		this.trackData = trackData;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio90502.access$3000(radio, item, trackData);
		Radio90502.access$4400(radio);
		radio.mShowingTrackInfo = true;
		radio.showDialog(2);
		Radio90502.access$3900(radio, item.getKey());
	}
}
