package com.gallevo.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallevo.sdk.GallevoEventRatings;

/**
 * Rebuilds GallevoEventRatings from a parcel. newArray returns an array of nulls.
 */
public class EventRatingsCreator implements Parcelable.Creator {

        @Override
        public GallevoEventRatings createFromParcel(Parcel parcel) {
          return new GallevoEventRatings(parcel, this);
        }

        @Override
        public GallevoEventRatings[] newArray(int size) {
          return new GallevoEventRatings[size];
        }
      }
