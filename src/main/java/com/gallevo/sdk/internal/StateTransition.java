package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class StateTransition implements Parcelable {
    public DriveState nextState;
    public long duration;
    public TripDetectionSource state;
    public int sampleCount;
    public String label;
    public int sampleSize;
    public int sampleRate;

    public StateTransition(
            DriveState nextState,
            long duration,
            TripDetectionSource state,
            int sampleCount,
            String label,
            int sampleSize,
            int sampleRate) {
        this.nextState = nextState;
        this.duration = duration;
        this.state = state;
        this.sampleCount = sampleCount;
        this.label = label;
        this.sampleSize = sampleSize;
        this.sampleRate = sampleRate;
    }

    /**
     * Returns the name of state, not nextState; throws if state is null.
     */
    public String getStateName() {
        return state.name();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums travel as their names; the field order here must match the Parcel constructor
        // exactly.
        dest.writeString(nextState == null ? null : nextState.name());
        dest.writeLong(duration);
        dest.writeString(state == null ? null : state.name());
        dest.writeInt(sampleCount);
        dest.writeString(label);
        dest.writeInt(sampleSize);
        dest.writeInt(sampleRate);
    }

    public static final Creator<StateTransition> CREATOR = new Creator<StateTransition>() {
        public StateTransition createFromParcel(Parcel in) {
            return new StateTransition(in);
        }

        public StateTransition[] newArray(int size) {
            return new StateTransition[size];
        }
    };

    StateTransition(Parcel in) {
        // Reads in the same order writeToParcel writes; valueOf throws on a name the enum does not
        // define.
        String nextStateName = in.readString();
        nextState = nextStateName == null ? null : DriveState.valueOf(nextStateName);
        duration = in.readLong();
        String stateName = in.readString();
        state = stateName == null ? null : TripDetectionSource.valueOf(stateName);
        sampleCount = in.readInt();
        label = in.readString();
        sampleSize = in.readInt();
        sampleRate = in.readInt();
    }
}
