package com.mivorio.dev497520.app454834;

final class RadioServiceTrackStartRunnable implements Runnable
{
	final Radio90507 radio;
	final AudioItem item;
	final StreamInfo info;
	RadioServiceTrackStartRunnable(Radio90507 radio,AudioItem item,StreamInfo info) { this.radio = radio; this.item = item; this.info = info; }
	@Override
	public final void run()
	{
		// Loads metadata and shows dialog 2. The title is set from the item id only after the
		// dialog is requested.
		radio.removeDialog(3);
		Radio90507.loadTrackMetadata(radio,item, info);
		Radio90507.prepareTrackInfo(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio90507.setTrackTitle(radio,item.getId());
	}
}
