/*
 * The write side of AudioCacheLoader. The map is flattened with writeToParcel, marshalled to bytes
 * and written in one call, and MODE_PRIVATE replaces any earlier file rather than appending to it.
 * Unlike the loader's reply, the SAVED or ERROR broadcast carries only FILENAME, not the map.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app-private file FILENAME, then broadcasts SAVED, or ERROR
 * when it cannot.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev497520.app454834.extra.AUDIO_CACHE");
        String action = "com.mivorio.dev497520.app454834.AudioCacheSaver.broadcast.SAVED";
        Parcel parcel = Parcel.obtain();
        try {
            // Without an AUDIO_CACHE extra, cache is null. The NullPointerException raised here is
            // caught below and reported as ERROR.
            cache.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            }
            finally {
                out.close();
            }
        }
        catch (IOException | RuntimeException e) {
            e.printStackTrace();
            action = "com.mivorio.dev497520.app454834.AudioCacheSaver.broadcast.ERROR";
        }
        finally {
            parcel.recycle();
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.mivorio.dev497520.app454834.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
