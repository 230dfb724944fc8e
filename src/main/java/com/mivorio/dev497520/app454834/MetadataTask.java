/*
 * Reads an asset's tags on the AsyncTask background thread with MediaMetadataRetriever and builds
 * a TrackInfo from them. The result goes to the listener on the UI thread unless the task was
 * cancelled. A null descriptor or an extraction failure yields TrackInfo.empty() instead.
 */
package com.mivorio.dev497520.app454834;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements CancellableTask {

	private TrackInfoListener listener;

	public MetadataTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(final AssetFileDescriptor... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Only params[0] is read; a null descriptor skips extraction and returns
		// TrackInfo.empty().
		if (params[0] != null) {
			try {
				String artist;
				String title;
				String album;
				String genre;
				String year;
				String duration;
				AssetFileDescriptor fd = params[0];
				// Offset and length limit reading to this asset's bytes within the descriptor,
				// which an asset shares with the rest of its containing file.
				retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				// A file without an artist tag falls back to the album artist; either may still be
				// null, as may any other tag left unset.
				if (artist == null) {
					artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
				}
				album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
				// Duration comes back as a string of milliseconds, not a number.
				duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
				return new TrackInfoBuilder().setTitle(title).setArtist(artist).setAlbum(album)
						.setYear(year).setDuration(duration).setGenre(genre).build();
			} catch (IllegalArgumentException ex) {
				// IllegalArgumentException is caught before RuntimeException because Java rejects
				// a subclass catch placed after its superclass; both paths fall through to
				// TrackInfo.empty().
				ex.printStackTrace();
			} catch (RuntimeException runtimeEx) {
				runtimeEx.printStackTrace();
			} finally {
				// Runs on every path once a descriptor is given, including the successful return
				// above. Since API 29 release() may throw IOException.
				try {
					retriever.release();
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return TrackInfo.empty();
	}

	@Override
	protected void onPostExecute(TrackInfo result) {
		// A cancelled task never reaches the listener, even if its background work finished.
		if (isCancelled()) return;

		if (listener != null) listener.onInfoLoaded(result);
	}

	@Override
	protected void onCancelled() {
        // Dropping the listener on cancel means the task no longer holds a reference to it.
        listener = null;
	}
}
