/*
 * Rebuilds ReflectiveParcelable objects from a Parcel. It reads a class name, creates that class
 * through its no-argument constructor, and lets ReflectiveParcelable.hydrate fill the object from
 * the rest of the parcel.
 */
package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class GallevoParcelableCreator implements Parcelable.Creator {

  @Override
  public ReflectiveParcelable createFromParcel(Parcel in) {
    try {
      // The class name must be the first value in the parcel, ahead of the fields that hydrate
      // reads.
      String className = in.readString();
      Class klass = Class.forName(className);

      ReflectiveParcelable reflectiveParcelable =
        (ReflectiveParcelable) klass.newInstance();
      ReflectiveParcelable.hydrate(reflectiveParcelable, in);

      return reflectiveParcelable;
    } catch (ClassNotFoundException e) {
      SdkLogger.logDebug("GallevoParcelable", "createFromParcel", e.toString());
    } catch (InstantiationException e) {
      SdkLogger.logDebug("GallevoParcelable", "createFromParcel", e.toString());
    } catch (IllegalAccessException e) {
      SdkLogger.logDebug("GallevoParcelable", "createFromParcel", e.toString());
    }
    // Each of the three reflection failures is logged and yields null.
    return null;
  }

  @Override
  public ReflectiveParcelable[] newArray(int size) {
    return new ReflectiveParcelable[size];
  }
}
