package com.mivorio.dev497520.app454834;

final class Radio90501PlayRunnable implements Runnable {
	final Radio90501 radio;
	final AudioItem item;
	
	Radio90501PlayRunnable(Radio90501 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio90501.access$4800(radio);
		Radio90501.access$5200(radio);
		radio.mTrackInfoTitle = item.getTitle();
		radio.mTrackInfoArtist = "";
		radio.mTrackInfoAlbum = "";
		radio.mTrackInfoYear = "";
		radio.mTrackInfoShoutcast = "";
		radio.mTrackInfoStream = item.getUrl();
		Radio90501.access$4400(radio);
		radio.mShowingTrackInfo = true;
		radio.showDialog(2);
	}
}
