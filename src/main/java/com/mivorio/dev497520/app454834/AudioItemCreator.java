/*
 * Parcelable creator that rebuilds AudioItem instances through their Parcel constructor and
 * supplies typed arrays.
 */
package com.mivorio.dev497520.app454834;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioItem(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
