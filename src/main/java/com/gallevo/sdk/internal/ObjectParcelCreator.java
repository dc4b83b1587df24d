/*
 * Parcelable creator whose createFromParcel builds a TransitionEvent from the parcel and whose
 * newArray allocates an array of that type.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectParcelCreator implements Parcelable.Creator {
    @Override
    public TransitionEvent createFromParcel(Parcel parcel) {
        return new TransitionEvent(parcel);
    }

    @Override
    public TransitionEvent[] newArray(int i) {
        return new TransitionEvent[i];
    }
}
