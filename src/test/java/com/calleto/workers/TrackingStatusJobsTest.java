/*
 * Robolectric test of a drive recorded by the SDK and stopped from the Track tab. The SDK is put
 * in the state a passed key check leaves (AfterKeyCheckTest.passedKeyCheck), with the app's own
 * receiver and notification provider. Tracking is turned on through the settings screen, and a
 * recognised vehicle activity plus GPS readings start a drive. Stopping it is checked three ways:
 * the SDK's state, a second trip on the local server, and a posted notification. tearDown tears
 * the SDK down and pumps once, so that the work it queues runs before the next test.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.calleto.workers.helpers.MyGallevoBroadcastReceiver;
import com.calleto.workers.helpers.MyGallevoNotificationProvider;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.gallevo.sdk.AfterKeyCheckTest;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoState;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Track tab while the SDK (started behind its key check) records a drive: the card, and stopping it. */
@RunWith(RobolectricTestRunner.class)
public class TrackingStatusJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Asks the SDK for its state, then pumps the trip service and main looper until the callback
     * answers, for at most 400 rounds of 25 ms, about 10 seconds.
     */
    private boolean driveInProgress() throws Exception {
        AtomicReference<GallevoState> state = new AtomicReference<>();
        Gallevo.getGallevoState(context, state::set);
        for (int i = 0; i < 400 && state.get() == null; i++) {
            AfterKeyCheckTest.pump();
            Thread.sleep(25);
        }
        return state.get().isDriveInProgress;
    }

    @Test
    public void aDriveInProgressShowsAndIsStopped() throws Exception {
        // Both permissions and an enabled location provider are set before the SDK is prepared and
        // before any readings are fed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        int userId = JobHarness.signUp("driving@driver.example");
        // a driver with an earlier trip on the Track tab
        TripDetectionJobsTest.driveAndUpload(context);
        // Runs after the earlier trip's upload. The app's receiver class is stored as the SDK's
        // callback receiver, so the app's onDriveEnd, not AfterKeyCheckTest's DriveEvents, gets
        // this drive's end.
        AfterKeyCheckTest.passedKeyCheck(MyGallevoBroadcastReceiver.class, MyGallevoNotificationProvider.class);
        // the driver turns tracking on
        SharedPrefHelper.setZendriverId(context, userId);
        MileageTrackingSettingActivity settings = Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();
        settings.findViewById(R.id.gallevoLocationCheckbox).performClick();
        JobHarness.waitFor(() -> SharedPrefHelper.getGallevoEnabled(context));
        // and drives
        AfterKeyCheckTest.activity(DetectedActivity.IN_VEHICLE);
        AfterKeyCheckTest.drive(120, 20);
        JobHarness.waitFor(() -> SherpaApplication.inDrive);

        // The main screen is built while the drive runs, so the currently-tracking card has a
        // drive to show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card = main.findViewById(R.id.currentlyTracking);
        JobHarness.waitFor(() -> card.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.stopCurrentTrip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The card hides on the main thread at once. The SDK's state, the uploaded trip and the
        // notification follow asynchronously and are waited for.
        assertEquals(View.GONE, card.getVisibility());
        JobHarness.waitFor(() -> !driveInProgress());
        // the stopped drive ends as a trip of the driver
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("trips", userId)).size() == 2);
        // and the driver is told of it
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Searches all posted notifications by their title extra, so other notifications the SDK
        // posts don't disturb the check.
        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(notices).getAllNotifications().stream().anyMatch(
                n -> "New Driving Trip".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
    }

    @After
    public void tearDown() {
        // No callback is passed, so the teardown result goes unchecked; pump then runs the trip
        // service commands and looper work it queued.
        Gallevo.teardown(context, null);
        AfterKeyCheckTest.pump();
    }
}
