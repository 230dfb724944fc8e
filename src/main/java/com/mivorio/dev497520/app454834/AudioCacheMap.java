package com.mivorio.dev497520.app454834;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache map behind AudioCacheService: one CacheItem per key (a track URL). Downloaded files go
 * to the app's external cache directory, named by the MD5 of their URL. Thread-safe: the sync
 * tasks write to it from their threads while the service's receivers write on the main thread.
 * The listener hears every state change; it is not parcelled.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private volatile CacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel in, byte unused) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readString();
            items.put(key, new CacheItem(in, (byte) 0));
        }
    }

    /** The directory the downloaded files go to (the app's external cache directory). */
    @Override
    public String getLastKey() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev497520.app454834/cache").getPath();
    }

    @Override
    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    @Override
    public synchronized boolean isReady(String key) {
        return items.containsKey(key);
    }

    @Override
    public synchronized String getText(String key) {
        return getItem(key).path;
    }

    /** The file name for key: the MD5 of it in hex. */
    @Override
    public String getKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the file of key is downloaded to. */
    @Override
    public String getPath(String key) {
        return new File(getLastKey(), getKey(key)).getPath();
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item == null ? CacheItem.empty() : item;
    }

    @Override
    public CacheState getState(String key) {
        return getItem(key).state;
    }

    @Override
    public void addListener(CacheListener newListener) {
        listener = newListener;
    }

    @Override
    public void putState(String key, CacheState state) {
        synchronized (this) {
            CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
            builder.state = state;
            items.put(key, builder.build());
        }
        CacheListener l = listener;
        if (l != null) {
            l.onItemUpdated(key, state);
        }
    }

    @Override
    public void putItem(String key, int position, CacheState state) {
        synchronized (this) {
            CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
            builder.progress = position;
            items.put(key, builder.build());
        }
        putState(key, state);
    }

    @Override
    public synchronized void putText(String key, String text) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.path = text;
        items.put(key, builder.build());
    }

    @Override
    public synchronized void putCount(String key, int count) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.progress = count;
        items.put(key, builder.build());
    }

    @Override
    public synchronized void putFlag(String key, boolean isReady) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.cached = isReady;
        items.put(key, builder.build());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
