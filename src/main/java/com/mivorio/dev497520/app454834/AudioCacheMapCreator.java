/*
 * Parcelable creator that rebuilds AudioCacheMap objects through their Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.mivorio.dev497520.app454834;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioCacheMap(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
