package com.mivorio.dev497520.app454834;

final class RadioActivityPlayRunnable implements Runnable
{
	final Radio90506 radio;
	final AudioItem item;
	RadioActivityPlayRunnable(Radio90506 radio, AudioItem item) { this.radio = radio; this.item = item; }
	@Override
	public final void run()
	{
		// Shows dialog 2 with only the title and URL filled in. Unlike the info callback,
		// refreshTrackInfo runs here before the fields are set.
		radio.removeDialog(3);
		Radio90506.clearTrackInfo(radio);
		Radio90506.refreshTrackInfo(radio);
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackUrl = item.getUrl();
		Radio90506.prepareTrackInfo(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
