/*
 * Reads the title, artist, album, year, duration and genre tags of one media source on a
 * background thread, then hands a TrackInfo to the listener on the main thread. The result is
 * never null: a null path, or a RuntimeException from the retriever, yields TrackInfo.empty().
 * Cancelling drops the listener, so no result is delivered after a cancel.
 */
package com.mivorio.dev497520.app454834;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * MetadataTask's twin for a file reached by its URI (a remote file): reads the same tags.
 */
public final class FileInfoTask extends AsyncTask<String, Void, TrackInfo> implements CancellableTask {

	private TrackInfoListener listener;

	public FileInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(final String... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		if (params[0] != null) {
			try {
				// The header-map overload takes a network URI. A source that cannot be opened
				// throws a RuntimeException, which falls through to the empty result.
				retriever.setDataSource(params[0], new HashMap<String, String>());
				String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				// Files tagged only with an album artist still get an artist.
				if (artist == null) {
					artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
				}
				String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
				return new TrackInfoBuilder().setTitle(title).setArtist(artist).setAlbum(album)
						.setYear(year).setDuration(duration).setGenre(genre).build();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				try {
					// Runs on both the success and failure paths, so the retriever is freed before
					// either result is returned.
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
		// onCancelled also clears the listener; this check keeps a late result from a cancelled
		// task away from it.
		if (isCancelled()) return;

		if (listener != null) listener.onInfoLoaded(result);
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}
}
