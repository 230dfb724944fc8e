package com.mivorio.dev497520.app454834;

final class RadioServicePlayRunnable implements Runnable
{
	final Radio90507 radio;
	final AudioItem item;
	RadioServicePlayRunnable(Radio90507 radio, AudioItem item) { this.radio = radio; this.item = item; }
	@Override
	public final void run()
	{
		// Shows dialog 2 with only the title and description filled in. Unlike the info callback,
		// the task is cleared here before the fields are set.
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.currentTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
