/*
 * Runs when track info has loaded. It closes dialog 3, clears pendingItem, takes the title and
 * description from the item and the artist, album and year from info (empty strings when info is
 * null), clears the shoutcast text, resets the scroll to 0, marks the info as showing, clears
 * currentTask, and then opens dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class RadioServiceInfoCallback implements TrackInfoListener
{
	final Radio90507 radio;
	final AudioItem item;
	RadioServiceInfoCallback(Radio90507 radio,AudioItem item) { this.radio = radio; this.item = item; }
	
	@Override
	public final void onInfoLoaded(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		if(info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.currentTask = null;
		radio.showDialog(2);
	}
}
