/*
 * On connection, stores the AudioService, marks it bound, refreshes the playback UI and restarts
 * progress updates when playback from the playlist is paused. It then reconciles playlists. If the
 * service already holds a non-empty playlist that matches, the activity and its adapter take over
 * the service's instance. If the service's playlist is null or empty, the service is given the
 * activity's playlist. A non-empty playlist that differs is left as it is. In both changing
 * branches the playlist is synced and repeat mode is set to OFF. Disconnection clears only
 * serviceBound.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioActivityServiceConnection implements ServiceConnection
{
	final Radio90507 radio;
	RadioActivityServiceConnection(Radio90507 radio) { this.radio = radio; }
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.refreshPlaybackUi();
		if(radio.audioService != null && radio.isPlayingFromPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.progressUpdater.start();
		}
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			if(serviceList != null && serviceList.size() != 0)
			{
				if(radio.playlist.isSamePlaylist(serviceList))
				{
					// After this the activity, the service and the adapter all share one Playlist
					// object, so changes on either side are seen by the other.
					radio.playlist = serviceList;
					radio.audioService.syncPlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if( adapter != null ) adapter.setPlaylist(serviceList);
				}
			}
			else
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			// First-launch steps run only when both a playlist and the service are present;
			// updateList applies the first-launch autoplay rule and clears firstLaunch.
			if(radio.firstLaunch)
			{
				radio.updateList(radio.getListView());
			}
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// The audioService reference is kept; only the bound flag shows that the connection is
		// gone.
		radio.serviceBound = false;
	}
}
