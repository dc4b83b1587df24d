/*
 * Mutable holder for a single ActiveDriveInfo reference, which starts out null.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.ActiveDriveInfo;

public class DriveInfoHolder {
    public ActiveDriveInfo driveInfo;
}
