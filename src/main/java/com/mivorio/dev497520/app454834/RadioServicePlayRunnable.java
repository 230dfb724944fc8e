package com.mivorio.dev497520.app454834;

final class RadioServicePlayRunnable implements Runnable
{
	final Radio90507 radio;
	final AudioItem item;
	RadioServicePlayRunnable(Radio90507 radio, AudioItem item) { this.radio = radio; this.item = item; }
	@Override
	public final void run()
	{
		// Shows dialog 2 with only the title and URL filled in. Unlike the info callback,
		// refreshTrackInfo runs here before the fields are set, so it sees the cleared values.
		radio.removeDialog(3);
		Radio90507.clearTrackInfo(radio);
		Radio90507.refreshTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		Radio90507.prepareTrackInfo(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
