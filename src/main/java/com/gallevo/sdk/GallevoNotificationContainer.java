/*
 * Pairs an Android Notification with its int id. Both fields are final, so the pairing cannot
 * change after construction.
 */
package com.gallevo.sdk;

import android.app.Notification;
import android.support.annotation.NonNull;

public class GallevoNotificationContainer {
    public final int id;
    public final Notification notification;

    public GallevoNotificationContainer(int id, @NonNull Notification notification) {
        this.id = id;
        this.notification = notification;
    }

    /**
     * @return The id for this notification
     */
    public int getId() {
        return id;
    }
    
    /**
     * @return The notification object
     */
    public Notification getNotification() {
        return notification;
    }
}
