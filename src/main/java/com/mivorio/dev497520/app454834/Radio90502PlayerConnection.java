package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and lines its playlist up with this screen's playlist.
 */
final class Radio90502PlayerConnection implements ServiceConnection {
	final Radio90502 radio;
	
	Radio90502PlayerConnection(Radio90502 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.mAudioService = (AudioService) ((ServiceBinder)binder).getService();
		radio.mServiceConnected = true;
		radio.updatePlaybackUi();
		// Only a paused player on this playlist starts the blink timer.
		if ((radio.mAudioService != null) && (radio.isPlayingThisPlaylist()) && (radio.mAudioService.getState() == PlaybackState.Paused)) {
			radio.mProgressUpdater.start();
		}
		if ((radio.mPlaylist != null) && (radio.mAudioService != null)) {
			Playlist playlist = radio.mAudioService.getPlaylist();
			// A missing or empty service playlist is replaced by ours.
			if ((playlist == null) || (playlist.size() == 0)) {
				radio.mAudioService.setPlaylist(radio.mPlaylist);
				radio.mAudioService.syncPlaylist();
				radio.mAudioService.setRepeatMode(RepeatMode.OFF);
			} else {
				// Otherwise, when it is a copy of ours, the service's playlist wins and the list
				// adapter is switched to it.
				boolean same = radio.mPlaylist.isSamePlaylist(playlist);
				if (same) {
					radio.mPlaylist = playlist;
					radio.mAudioService.syncPlaylist();
					radio.mAudioService.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}
			// bindListView runs the first-load autoplay and clears mFirstLoad.
			if (radio.mFirstLoad) {
				radio.bindListView(radio.getListView());
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.mServiceConnected = false;
	}
}
