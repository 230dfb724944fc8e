/*
 * Opens the track-info dialog without loaded metadata. It closes dialog 3, drops the pending item
 * and loader, and keeps only the item's title and description. Artist, album, year and shoutcast
 * are empty, and the scroll is reset before dialog 2 opens.
 */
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
		radio.mPendingItem = null;
		radio.mTrackInfoLoader = null;
		radio.mTrackInfoTitle = item.getTitle();
		radio.mTrackInfoArtist = "";
		radio.mTrackInfoAlbum = "";
		radio.mTrackInfoYear = "";
		radio.mTrackInfoShoutcast = "";
		radio.mTrackInfoDescription = item.getDescription();
		radio.mTrackInfoScrollY = 0;
		radio.mShowingTrackInfo = true;
		radio.showDialog(2);
	}
}
