package com.mivorio.dev497520.app454834;

final class Radio90501InfoCallback implements ItemSelectionListener {
	final Radio90501 radio;
	final AudioItem item;
	
	Radio90501InfoCallback(Radio90501 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onInfoLoaded(TrackMetadata trackInfo) {
		radio.removeDialog(3);
		Radio90501.access$4800(radio);
		radio.mTrackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			radio.mTrackInfoArtist = trackInfo.getArtist();
			radio.mTrackInfoAlbum = trackInfo.getAlbum();
			radio.mTrackInfoYear = trackInfo.getYear();
		} else {
			radio.mTrackInfoArtist = "";
			radio.mTrackInfoAlbum = "";
			radio.mTrackInfoYear = "";
		}
		radio.mTrackInfoShoutcast = "";
		radio.mTrackInfoStream = item.getUrl();
		Radio90501.access$4400(radio);
		// The cancel and click listeners set this back to false.
		radio.mShowingTrackInfo = true;
		Radio90501.access$5200(radio);
		radio.showDialog(2);
	}
}
