/*
 * Receives playback callbacks for one item. A resolved stream goes to radio.showMetadata together
 * with that item. On error, only codes -1 and -3 store the message in lastInfoHtml, and all other
 * codes are ignored.
 */
package com.mivorio.dev497520.app454834;

final class RadioActivityTrackListener implements PlaybackCallback
{
	final Radio90506 radio;
	final AudioItem item;
	RadioActivityTrackListener(Radio90506 radio, AudioItem item) { this.radio = radio; this.item = item; }

	@Override
	public final void onResolved(final StreamInfo info)
	{
		radio.showMetadata(item, info);
	}
	
	@Override
	public final void onError(final String message, int errorCode)
	{
		String error = "onError: " + errorCode + " for: " + message;
        switch (errorCode)
        {
            case -3:
            case -1:
            	radio.lastInfoHtml = message;
                break;
        }
	}
}
