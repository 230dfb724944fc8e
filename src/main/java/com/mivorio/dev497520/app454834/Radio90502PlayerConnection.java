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
		Radio90502.access$3800();
		radio.updatePlaybackUi();
		// Only a paused player on this playlist triggers access$6700.
		if ((radio.mAudioService != null) && (radio.isPlayingThisPlaylist()) && (radio.mAudioService.getPlaybackState() == PlaybackState.Paused)) {
			Radio90502.access$6700(radio);
		}
		if ((radio.mPlaylist != null) && (radio.mAudioService != null)) {
			Playlist playlist = radio.mAudioService.getPlaylist();
			// A missing or empty service playlist is replaced by ours, and playback starts.
			if ((playlist == null) || (playlist.size() == 0)) {
				radio.mAudioService.setPlaylist(radio.mPlaylist);
				radio.mAudioService.play();
				AudioService service = radio.mAudioService;
				service.setRepeatMode(Radio90502.access$4600());
			} else {
				// Otherwise, when the two differ, the service's playlist wins and the list adapter
				// is switched to it.
				boolean differs = radio.mPlaylist.differsFrom(playlist);
				if (differs) {
					radio.mPlaylist = playlist;
					radio.mAudioService.play();
					AudioService service = radio.mAudioService;
					service.setRepeatMode(Radio90502.access$4600());
					Radio90502.access$4600();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}
			Radio90502.access$4600();
			if (radio.mFirstLoad) {
				Radio90502.access$7300(radio);
				Radio90502.access$7400(radio);
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.mServiceConnected = false;
	}
}
