package com.mivorio.dev497520.app454834;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: its state, whether its file is cached, the file's path and a count (the
 * progress that the screens reset to 0). Immutable; CacheItemBuilder makes changed copies.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY;

    static {
        CacheItemBuilder builder = new CacheItemBuilder();
        builder.state = CacheState.NONE;
        EMPTY = builder.build();
    }

    final int progress;
    final CacheState state;
    final boolean cached;
    final String path;

    CacheItem(CacheItemBuilder builder, byte unused) {
        this.progress = builder.progress;
        this.state = builder.state;
        this.cached = builder.cached;
        this.path = builder.path;
    }

    CacheItem(Parcel in, byte unused) {
        this.progress = in.readInt();
        this.state = CacheState.valueOf(in.readString());
        this.cached = in.readInt() != 0;
        this.path = in.readString();
    }

    /** The entry of an unknown key: state NONE, not cached, no path. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return cached;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(progress);
        out.writeString(state.name());
        out.writeInt(cached ? 1 : 0);
        out.writeString(path);
    }
}
