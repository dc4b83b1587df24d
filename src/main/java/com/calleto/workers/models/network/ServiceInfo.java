/*
 * Holds one ride platform: its name, the address of its map marker and the local file of that
 * marker. The JSON library fills it through the public no-argument constructor and setters.
 * Parcelable support lets a list of them travel between activities, through the Parcel constructor
 * and writeToParcel.
 */
package com.calleto.workers.models.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ride platform shown on the heatmap (fastjson bean): its name, the URL of its map marker and,
 * once downloaded, the marker's local file. Parcelable, so the list can go to DialogStyleActivity.
 */
public class ServiceInfo implements Parcelable {
    public String name;
    public String map_marker;
    /**
     * Not read from a marker URL here. It is set by a setter after the marker is stored locally,
     * and it may be null until then.
     */
    public String local_path;

    public ServiceInfo() {
    }

    /**
     * Reads the three strings in the exact order writeToParcel writes them, so adding or
     * reordering a field means changing both methods together.
     */
    protected ServiceInfo(Parcel in) {
        name = in.readString();
        map_marker = in.readString();
        local_path = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when the parcel is unpacked, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMap_marker() {
        return map_marker;
    }

    public void setMap_marker(String map_marker) {
        this.map_marker = map_marker;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(map_marker);
        dest.writeString(local_path);
    }
}
