package com.mivorio.dev497520.app454834;

final class RadioActivityPlayRunnable implements Runnable
{
	final Radio90506 radio;
	final AudioItem item;
	RadioActivityPlayRunnable(Radio90506 radio, AudioItem item) { this.radio = radio; this.item = item; }
	@Override
	public final void run()
	{
		// Shows dialog 2 with only the title and description filled in. Unlike the info callback,
		// the task is cleared here before the fields are set.
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTask = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
