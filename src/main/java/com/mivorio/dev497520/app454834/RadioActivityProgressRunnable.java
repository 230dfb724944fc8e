/*
 * Updates the shown playback time from audioService.getPosition(): it writes the position to
 * seekBar when one exists and always sets the time text, showing "0:00" when the position is -1.
 * While playback continues, it posts itself again after 1000 ms; it stops as soon as there is no
 * service.
 */
package com.mivorio.dev497520.app454834;

final class RadioActivityProgressRunnable implements Runnable
{
	final Radio90507 radio;
	RadioActivityProgressRunnable(Radio90507 radio) { this.radio = radio; }
	@Override
	public final void run()
	{
		if(radio.audioService == null) return;

		if (radio.seekBar != null)
		{
			int pos = radio.audioService.getPosition();
			if (pos != -1)
			{
				radio.seekBar.setProgress(pos);
				radio.setTimeText(TimeFormatter.format(pos));
			}
			else
			{
				// Here the seek bar also receives the raw -1 position.
				radio.seekBar.setProgress(pos);
				radio.setTimeText("0:00");
			}
			if(radio.audioService.isPlaying())
			{
				radio.seekBar.postDelayed(radio.progressRunnable, 1000);
			}
		}
		else
		{
			int pos = radio.audioService.getPosition();
			if(pos != -1)
			{
				radio.setTimeText(TimeFormatter.format(pos));
			}
			else
			{
				radio.setTimeText("0:00");
			}
			if(radio.audioService.isPlaying())
			{
				// Without a seek bar, currentTimeView must be non-null for the repost to work.
				radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
			}
		}
	}
}
