/*
 * Each intent runs on the IntentService worker thread. onHandleIntent reads the extras, storeSound
 * opens the source and registers the copy with MediaStore, and copy moves the bytes. A null Uri
 * from storeSound is turned into an IOException, so a refused insert ends in the same ERROR
 * broadcast as a failed copy.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a playlist item the default ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager.TYPE_*): copies its sound (an asset under AUDIO_FOLDER, else its URL) to the
 * shared storage folder of that type, adds it to MediaStore flagged for the type, sets it with
 * RingtoneManager and broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
	static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE";
	static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.mivorio.dev497520.app454834.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// Without the extra, the type defaults to TYPE_RINGTONE.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		try {
			Uri uri = storeSound(item, folder, type);
			if (uri == null) {
				throw new IOException("MediaStore refused " + item.getUri());
			}
			// Needs the WRITE_SETTINGS grant; a SecurityException ends as ERROR.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			sendBroadcast(new Intent(BROADCAST_RINGTONE_SET));
		} catch (IOException e) {
			e.printStackTrace();
			sendBroadcast(new Intent(BROADCAST_ERROR));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendBroadcast(new Intent(BROADCAST_ERROR));
		}
	}

	private Uri storeSound(AudioItem item, String folder, int type) throws IOException {
		String uri = item.getUri();
		// Takes the text after the last slash, so "sounds/bell.mp3" gives "bell.mp3". With no
		// slash, lastIndexOf is -1 and the whole string is kept.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		// Any type other than notification or alarm, including an unknown one, is stored under the
		// ringtones folder.
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// The MIME type is always audio/mpeg, whatever the source file holds.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		// At most one of these three flags is true. For a type outside the three, all are false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		ContentResolver resolver = getContentResolver();
		// The folder is prefixed only when non-empty, so folder "sounds" and uri "bell.mp3" open
		// the asset "sounds/bell.mp3".
		InputStream in = item.isAsset()
				? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
				: new URL(uri).openStream();
		try {
			// From API 29 the file is not written by path. The row is inserted with RELATIVE_PATH
			// first, and the bytes go through the resolver.
			if (Build.VERSION.SDK_INT >= 29) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				Uri stored = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (stored != null) {
					// If copy throws, the finally deletes the just-inserted row so no empty entry
					// remains, and the exception still propagates to ERROR.
					boolean copied = false;
					try {
						copy(in, resolver.openOutputStream(stored));
						copied = true;
					} finally {
						if (!copied) {
							resolver.delete(stored, null, null);
						}
					}
				}
				// May be null when the insert was refused. The input stream is then never read but
				// is still closed below.
				return stored;
			}
			File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
			// The mkdirs result is ignored. A missing directory surfaces as an IOException from
			// FileOutputStream.
			file.getParentFile().mkdirs();
			copy(in, new FileOutputStream(file));
			String path = file.getAbsolutePath();
			values.put(MediaStore.MediaColumns.DATA, path);
			// An earlier entry for the same file is replaced.
			Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
			resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			return resolver.insert(table, values);
		} finally {
			// Closes the source on every path, including early returns and failures. copy closes
			// only the output.
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			// Moves data in 8 KB chunks until read returns -1. The output is closed even when a
			// read or write fails.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
}
