package com.gallevo.sdk.debug;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.internal.GallevoImpl;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collection of APIs for debugging Gallevo
 * <p>
 * <b>THIS CLASS IS MEANT ONLY FOR DEVELOPMENT PURPOSES. DO NOT USE</b>
 */
public class GallevoDebug {

    /**
     * Forces the SDK to upload all collected Gallevo data.
     *
     * @param context                       Application context.
     * @param gallevoConfiguration         Gallevo configuration.
     * @param gallevoNotificationContainer Notification container used by the SDK.
     * @param callback                      Optional callback for operation result.
     */
    public static synchronized void uploadAllGallevoData(final Context context,
                                                          @Nonnull final GallevoConfiguration gallevoConfiguration,
                                                          @Nonnull final GallevoNotificationContainer gallevoNotificationContainer,
                                                          @Nullable final GallevoOperationCallback callback) {
        // Delegates directly. Being synchronized on GallevoDebug, concurrent calls through this
        // method run one at a time, though GallevoImpl may still be reached by other paths.
        GallevoImpl.uploadAllGallevoData(context, gallevoConfiguration, gallevoNotificationContainer, callback);
    }
}
