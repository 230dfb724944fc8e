/*
 * Handles a finished track-info load. It closes dialog 3 and clears the pending item and loader.
 * It fills radio's track-info fields from the item's title and description and from the loaded
 * artist, album and year. It then resets the scroll to the top and opens dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class Radio90502InfoCallback implements TrackInfoListener {
	final Radio90502 radio;
	final AudioItem item;
	
	Radio90502InfoCallback(Radio90502 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onInfoLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.mPendingItem = null;
		radio.mTrackInfoTitle = item.getTitle();
		// A null trackInfo still opens dialog 2, with empty strings for artist, album and year.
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
		radio.mTrackInfoDescription = item.getDescription();	
		radio.mTrackInfoScrollY = 0;
		radio.mShowingTrackInfo = true;
		radio.mTrackInfoLoader = null;
		radio.showDialog(2);
	}
}
