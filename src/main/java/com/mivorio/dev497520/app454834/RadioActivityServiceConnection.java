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
		// Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		Radio90507.logServiceState();
		radio.refreshPlaybackUi();
		// A paused service that is playing from this playlist is resumed once bound.
		if(radio.audioService != null && radio.isPlayingFromPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			Radio90507.resumeFromPause(radio);
		}
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			if(serviceList != null && serviceList.size() != 0)
			{
				// A non-empty service playlist from the same source replaces the local one, so
				// both refer to the service's object. A different source leaves both untouched.
				if(radio.playlist.matchesSource(serviceList))
				{
					radio.playlist = serviceList;
					radio.audioService.updatePlaylist();
					radio.audioService.setPlaybackSetting(Radio90507.getPlaybackSetting());
					Radio90507.getPlaybackSetting();
					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if( adapter != null ) adapter.setPlaylist(serviceList);
				}
			}
			else
			{
				// An empty or absent service playlist is filled from the local one.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setPlaybackSetting(Radio90507.getPlaybackSetting());
			}
			Radio90507.getPlaybackSetting();
			// First-launch steps run only when both a playlist and the service are present.
			if(radio.firstLaunch)
			{
				Radio90507.applyFirstLaunch(radio);
				Radio90507.applyLaunchState(radio);
			}
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBound = false;
	}
}
