/*
 * Tests that Gallevo.setup rejects bad input and a refused key, as reported through its callback.
 * Both setUp helpers give the device an Android id and call setup with a callback that stores the
 * result. They then run the main looper's queued work and sleep until that result appears, for
 * about 30 seconds at most. One test has the local server refuse the key and checks that nothing
 * is marked as set up. The other checks the order of the checks: notification provider, driver id,
 * then key.
 */
package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.gallevo.sdk.internal.SharedPreferenceStore;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gallevo.setup runs on the SDK's worker thread and reports to its callback on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class GallevoSetupTest {

    private static GallevoOperationResult setUp(GallevoConfiguration configuration) throws InterruptedException {
        // Uses the Notifications class below, so only the configuration varies.
        return setUp(configuration, Notifications.class);
    }

    private static GallevoOperationResult setUp(GallevoConfiguration configuration,
            Class<? extends GallevoNotificationProvider> notifications) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Every device has one; Robolectric leaves it unset.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        // The callback writes the result on the main looper while the loop below reads it, so the
        // reference holds it between the two.
        AtomicReference<GallevoOperationResult> result = new AtomicReference<>();
        Gallevo.setup(context, configuration, null, notifications, result::set);
        // 600 rounds of 50 ms bound the wait at 30 s; idle() runs whatever the worker has posted
        // to the main looper, including the callback, and the sleep gives the worker thread time
        // to finish.
        for (int i = 0; i < 600 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A setup that never calls back fails here rather than returning null.
        assertNotNull("no setup callback", result.get());
        return result.get();
    }

    /** The licence (key) server refuses the key: setup fails and stores nothing. */
    @Test
    public void setupIsRefusedByTheKeyCheck() throws Exception {
        GallevoOperationResult result = setUp(new GallevoConfiguration("sdk-key", "driver-1"));

        assertFalse(result.isSuccess());
        assertEquals(GallevoErrorCode.INVALID_SDK_KEY, result.getErrorCode());
        // The local server records each request as a "METHOD host/path" string, so this proves the
        // key check reached the network before failing.
        assertTrue(((List<?>) LocalServer.call("requests")).contains("GET sdk-api.example/v6/authenticate_sdk"));
        Context context = RuntimeEnvironment.getApplication();
        // Both the internal store flag and the public check must stay false after a refused key.
        assertFalse(SharedPreferenceStore.getInstance(context).isSdkSetupInternally());
        assertFalse(Gallevo.isSDKSetup(context));
    }

    /** The app's notifications for the SDK's foreground service (on by the manifest's flag). */
    public static class Notifications implements GallevoNotificationProvider {
        @Override public GallevoNotificationContainer getMaybeInDriveNotificationContainer(Context context) {
            // Ids 1 and 2 keep the two notifications distinct; an empty Notification is enough for
            // setup to accept the provider.
            return new GallevoNotificationContainer(1, new android.app.Notification());
        }
        @Override public GallevoNotificationContainer getInDriveNotificationContainer(Context context) {
            return new GallevoNotificationContainer(2, new android.app.Notification());
        }
    }

    /** The setup is checked before any network call: notifications, driver id, then the key. */
    @Test
    public void invalidSetupFailsBeforeTheKeyCheck() throws Exception {
        // A null provider class fails even with a valid key and driver id, so the provider is
        // checked first.
        assertEquals(GallevoErrorCode.NOTIFICATION_PROVIDER_ERROR,
                setUp(new GallevoConfiguration("sdk-key", "driver-1"), null).getErrorCode());
        assertFalse(Gallevo.isValidInputParameter("driver one!"));
        assertEquals(GallevoErrorCode.INVALID_DRIVER_ID,
                setUp(new GallevoConfiguration("sdk-key", "driver one!")).getErrorCode());
        // With both fields empty the driver id error wins, which shows the driver id is checked
        // before the key.
        assertEquals(GallevoErrorCode.INVALID_DRIVER_ID, setUp(new GallevoConfiguration("", "")).getErrorCode());
        GallevoOperationResult noKey = setUp(new GallevoConfiguration("", "driver-1"));
        assertEquals(GallevoErrorCode.INVALID_SDK_KEY, noKey.getErrorCode());
        assertTrue(noKey.getErrorMessage().startsWith("Not a valid sdk key"));
    }
}
