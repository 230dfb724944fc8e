/*
 * Rebuilds SlidingPanel$SavedState objects from a Parcel and allocates typed arrays of them for
 * Android's Parcelable unmarshalling.
 */
package com.mivorio.dev497520.app454834;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of SlidingPanel$SavedState.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
