/*
 * Runs on the IntentService worker thread, one request at a time. It reads the whole file into
 * memory, replays the bytes into a Parcel and rebuilds an AudioCacheMap through its Parcel
 * constructor, the mirror of what AudioCacheSaver writes. Every reply carries FILENAME, so a
 * receiver can tell which file it concerns.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map from the app-private file FILENAME and broadcasts LOADED with it as AUDIO_CACHE.
 * A missing file loads as an empty map; an unreadable one gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FILENAME");
        Intent reply = new Intent("com.mivorio.dev497520.app454834.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap cache;
        Parcel parcel = Parcel.obtain();
        try {
            // openFileInput throws FileNotFoundException when the file is absent. That case is
            // caught below and yields an empty map, not an error.
            FileInputStream in = openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            }
            finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound before
            // the map reads its count.
            parcel.setDataPosition(0);
            cache = new AudioCacheMap(parcel, (byte) 0);
        }
        catch (FileNotFoundException e) {
            cache = new AudioCacheMap();
        }
        catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A corrupt file, whose parcel reads throw a RuntimeException, also lands here. The
            // reply then has action ERROR and a null AUDIO_CACHE.
            cache = null;
            reply.setAction("com.mivorio.dev497520.app454834.AudioCacheLoader.broadcast.ERROR");
        }
        finally {
            parcel.recycle();
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.mivorio.dev497520.app454834.extra.FILENAME", filename);
        reply.putExtra("com.mivorio.dev497520.app454834.extra.AUDIO_CACHE", cache);
        sendBroadcast(reply);
    }
}
