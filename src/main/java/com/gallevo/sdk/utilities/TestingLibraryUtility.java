/*
 * Lets library-group test code put a mock drive into the running SDK instance, recording when the
 * drive started and each waypoint's timestamp.
 */
package com.gallevo.sdk.utilities;

import android.support.annotation.RestrictTo;

import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.LocationPointWithTimestamp;
import com.gallevo.sdk.internal.GallevoImpl;
import com.gallevo.sdk.internal.TestingGallevoSdk;
import com.gallevo.sdk.internal.TimeProvider;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TestingLibraryUtility {

  /**
   * Works only when the SDK instance is a TestingGallevoSdk; otherwise it throws AssertionError
   * before any state changes.
   */
  public static void setMockDriveInfo(DriveInfo driveInfo, double durationScale) {
    if (!(GallevoImpl.sInstance instanceof TestingGallevoSdk)) {
      throw new AssertionError("Mock mode disabled, can only be called by GallevoSDK-testing.");
    }
    TestingGallevoSdk instance = (TestingGallevoSdk)GallevoImpl.sInstance;
    instance.currentDrive = driveInfo;
    instance.durationScale = durationScale;
    instance.driveStartMillis = TimeProvider.getTimestamp();
    instance.waypointOffsets = new ArrayList<>();
    // The offsets are the waypoints' own timestamps, copied in list order, while durationScale and
    // the start time are stored beside them unchanged.
    for (LocationPointWithTimestamp waypoint : driveInfo.waypoints) {
      instance.waypointOffsets.add(waypoint.timestampMillis);
    }
  }
}
