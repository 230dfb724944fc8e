/*
 * Closes dialog 3, hands the item and the stream info to setTrackInfo, then resets the scroll
 * position to 0 and sets showingTrackInfo before it opens dialog 2.
 */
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
		// Fills the track info fields and shows dialog 2.
		radio.removeDialog(3);
		radio.setTrackInfo(item, info);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
