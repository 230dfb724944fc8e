package com.mivorio.dev497520.app454834;

final class RadioServiceInfoCallback implements TrackInfoListener
{
	final Radio90507 radio;
	final AudioItem item;
	RadioServiceInfoCallback(Radio90507 radio,AudioItem item) { this.radio = radio; this.item = item; }
	
	@Override
	public final void onInfoLoaded(TrackInfo info)
	{
		// Dialog 3 is removed before the fields are reset and dialog 2 is shown.
		radio.removeDialog(3);
		Radio90507.clearTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null info still opens the dialog, with artist, album and year set to blank rather than
		// null.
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
		radio.trackInfoUrl = item.getUrl();
		
		Radio90507.prepareTrackInfo(radio);
		radio.showingTrackInfo = true;
		Radio90507.refreshTrackInfo(radio);
		radio.showDialog(2);
	}
}
