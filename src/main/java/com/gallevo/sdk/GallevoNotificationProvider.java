package com.gallevo.sdk;

import android.content.Context;

/**
 * Supplies the notifications the SDK shows while its trip service runs in the foreground. The
 * class is instantiated by name, so it needs a public no-argument constructor.
 */
public interface GallevoNotificationProvider {
    /**
     * Notification shown while the SDK checks whether a drive has started.
     */
    GallevoNotificationContainer getMaybeInDriveNotificationContainer(Context context);

    /**
     * Notification shown during a drive.
     */
    GallevoNotificationContainer getInDriveNotificationContainer(Context context);
}
