/*
 * Parcelable view state that writes one int, savedValue, after the base state. writeToParcel and
 * the Parcel constructor must keep the same order.
 */
package com.mivorio.dev497520.app454834;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int savedValue;

    private SlidingPanel$SavedState(Parcel parcel)
    {
        super(parcel);
        savedValue = parcel.readInt();
    }

    /**
     * The byte argument is ignored; this constructor only delegates.
     */
    SlidingPanel$SavedState(Parcel parcel, byte byte0)
    {
        this(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeInt(savedValue);
    }
}
