/*
 * Supplies the Gallevo SDK with the notifications it shows in the maybe-in-drive and in-drive
 * states. Both are built by NotificationUtility and wrapped in containers that use the same
 * notification id.
 */
package com.calleto.workers.helpers;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoNotificationProvider;

/**
 * Gallevo notification provider to modify basic notification of Gallevo
 *
 */
public class MyGallevoNotificationProvider implements GallevoNotificationProvider {

    @NonNull
    @RequiresApi(Build.VERSION_CODES.O)
    @Override
    public GallevoNotificationContainer getMaybeInDriveNotificationContainer(
            @NonNull Context context) {
        return new GallevoNotificationContainer(
                51888815,
                NotificationUtility.createMaybeInDriveNotification(context));
    }

    @NonNull
    @Override
    public GallevoNotificationContainer getInDriveNotificationContainer(@NonNull Context context) {
        // Uses the same id as the maybe-in-drive container above.
        return new GallevoNotificationContainer(
                51888815,
                NotificationUtility.createInDriveNotification(context));
    }

}
