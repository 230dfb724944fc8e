/*
 * Runs when track info has loaded. It closes dialog 3, clears pendingItem, fills the track fields
 * from the item and from info (empty strings stand in for artist, album and year when info is
 * null), resets the scroll to the top, marks the info as showing, clears trackInfoTask, and then
 * opens dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class RadioActivityInfoCallback implements TrackInfoListener
{
	final Radio90506 radio;
	final AudioItem item;
	RadioActivityInfoCallback(Radio90506 radio,AudioItem item) { this.radio = radio; this.item = item; }
	
	@Override
	public final void onInfoLoaded(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackTitle = item.getTitle();
		if(info != null)
		{
			radio.trackArtist = info.getArtist();
			radio.trackAlbum = info.getAlbum();
			radio.trackYear = info.getYear();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}

		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
