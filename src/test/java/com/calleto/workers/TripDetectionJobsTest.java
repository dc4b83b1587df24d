/*
 * Feeds drives detected by the tracking SDK into the app's broadcast receiver and checks, through
 * the local test server and the app's trip cache, what gets uploaded. A drive ends on the
 * receiver's onDriveEnd: an upload the server accepts leaves a stored trip and an empty cache,
 * while a refused or offline one leaves the trip in TripHelper's cache for MainActivity to send
 * later. Network loss is simulated by clearing the shadow ConnectivityManager's active network,
 * and the saved NetworkInfo is put back to restore it. drive and driveAndUpload are shared with
 * other tests that need a signed-up user with one uploaded trip.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.calleto.workers.helpers.MyGallevoBroadcastReceiver;
import com.calleto.workers.helpers.MyGallevoManager;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.TripHelper;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.LocationPointWithTimestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the SDK detects reach the app's receiver, which uploads them; a refused upload, or one
 * ended offline, is kept and sent again by the main screen; the SDK start reports the licence
 * server's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class TripDetectionJobsTest {

    /** A 3 km drive north from 37.0,-122.0, 6 minutes long, an hour ago. */
    static EstimatedDriveInfo drive() {
        // Starting an hour back keeps the whole 6-minute drive in the past.
        return drive(System.currentTimeMillis() - 3_600_000L);
    }

    static EstimatedDriveInfo drive(long start) {
        EstimatedDriveInfo info = new EstimatedDriveInfo();
        info.startTimeMillis = start;
        // 360 000 ms is the 6 minutes; 3000 m over 360 s gives the 8.3 m/s average set below.
        info.endTimeMillis = info.startTimeMillis + 360_000L;
        info.distanceMeters = 3000;
        info.averageSpeed = 8.3;
        // Four waypoints two minutes apart; each 0.009° step north is about 1 km (0.009 × 111 km),
        // so the three steps make the 3 km.
        for (int i = 0; i <= 3; i++) {
            LocationPoint point = new LocationPoint(37.0 + i * 0.009, -122.0);
            info.waypoints.add(new LocationPointWithTimestamp(point, info.startTimeMillis + i * 120_000L));
        }
        return info;
    }

    /** The app's receiver uploads a detected drive, ended by the SDK, as a new trip. */
    public static void driveAndUpload(Context context) throws Exception {
        driveAndUpload(context, drive());
    }

    public static void driveAndUpload(Context context, EstimatedDriveInfo drive) throws Exception {
        // The id is read from the signed-in user's preferences, so a user must be signed up first.
        int userId = SharedPrefHelper.getUserId(context);
        // Counting trips first lets the wait below pass on one more trip even when the user
        // already has some.
        int before = ((List<?>) LocalServer.call("trips", userId)).size();
        MyGallevoBroadcastReceiver receiver = new MyGallevoBroadcastReceiver();
        // Start is delivered before end, as in a real drive; the end carries the drive that is
        // uploaded.
        receiver.onDriveStart(context, new DriveStartInfo());
        receiver.onDriveEnd(context, drive);
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("trips", userId)).size() > before);
    }

    @Test
    public void aDetectedDriveIsUploadedAsATrip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int userId = JobHarness.signUp("drive@driver.example");
        driveAndUpload(context);

        assertTrue(SharedPrefHelper.getLastDriveStart(context) > 0);
        // After the drive ends, the app-wide in-drive flag is off again.
        assertFalse(SherpaApplication.inDrive);
        // the uploaded trip waits on the Track tab as a new one
        List<?> trips = (List<?>) LocalServer.call("trips", userId);
        assertEquals(1, trips.size());
        // The stored mileage is the drive's 3000 m, held as a long.
        assertEquals(3000L, ((java.util.Map<?, ?>) trips.get(0)).get("mileage"));
        // An accepted upload leaves nothing cached for this user.
        assertNull(TripHelper.loadTripCache(userId));
    }

    @Test
    public void aDriveEndedOfflineIsCachedAndSentAgainByTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int userId = JobHarness.signUp("cached@driver.example");
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the receiver caches the drive instead of uploading it.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        new MyGallevoBroadcastReceiver().onDriveEnd(context, drive());
        assertNotNull(TripHelper.loadTripCache(userId));

        // the main screen, opened offline, sends it once back online
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Four seconds of main-looper time let the screen's startup work run while still offline,
        // so the cached trip stays unsent.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        main.pause();
        // Restoring the network between pause and resume makes the resume the point where the
        // cache is picked up.
        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        main.resume();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The cache empties only once the server has accepted the trip; the count then shows it
        // was stored exactly once.
        JobHarness.waitFor(() -> TripHelper.loadTripCache(userId) == null);
        assertEquals(1, ((List<?>) LocalServer.call("trips", userId)).size());
    }

    /** A drive that ends offline is cached by the receiver; the network is back afterwards. */
    private static void cacheDriveEndedOffline(Context context) {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        new MyGallevoBroadcastReceiver().onDriveEnd(context, drive());
        // The network is restored before returning so that the next main screen can upload.
        Shadows.shadowOf(network).setActiveNetworkInfo(online);
    }

    /** A cached trip saved just as the main screen closes is not sent again, and the next main screen sends the next one. */
    @Test
    public void aTripSavedAsTheMainScreenClosesLeavesUploadsRunning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int userId = JobHarness.signUp("closing@driver.example");
        cacheDriveEndedOffline(context);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The screen is finished right after its startup upload began; the two waits check that
        // the trip still lands once and the cache still empties.
        main.get().finish();
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("trips", userId)).size() == 1);
        JobHarness.waitFor(() -> TripHelper.loadTripCache(userId) == null);

        // A second cached drive and a fresh main screen show that uploads keep running after the
        // first screen closed; two trips in all prove the first was not sent again.
        cacheDriveEndedOffline(context);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        JobHarness.waitFor(() -> TripHelper.loadTripCache(userId) == null);
        assertEquals(2, ((List<?>) LocalServer.call("trips", userId)).size());
    }

    @Test
    public void aRefusedUploadIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int userId = JobHarness.signUp("refused@driver.example");
        // A key the server does not accept makes it refuse the upload.
        SharedPrefHelper.setApiKey(context, "stale");
        new MyGallevoBroadcastReceiver().onDriveEnd(context, drive());
        // The wait is on the cache, not the server, because a refused upload stores no trip.
        JobHarness.waitFor(() -> TripHelper.loadTripCache(userId) != null);
        assertEquals(0, ((List<?>) LocalServer.call("trips", userId)).size());
    }

    /** The licence server refuses the SDK key: without retry the app is told at once. */
    @Test
    public void aRefusedSdkStartIsReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobHarness.signUp("sdk@driver.example");
        // The SDK is started under the signed-in user's id.
        SharedPrefHelper.setZendriverId(context, SharedPrefHelper.getUserId(context));
        final List<String> received = new ArrayList<>();
        // The failure arrives as a local broadcast with the gallevo_failure action; recording each
        // action lets the wait below see it.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("gallevo_failure"));

        // The false argument is the start without retry named in the javadoc, so a single refusal
        // is enough to report.
        MyGallevoManager.startGallevoTracking(context, false);
        JobHarness.waitFor(() -> !received.isEmpty());
        // Confirms the failure followed a real key check against the licence server's
        // authentication endpoint.
        assertTrue(((List<?>) LocalServer.call("requests")).contains("GET sdk-api.example/v6/authenticate_sdk"));
    }

    private static void assertFalse(boolean b) {
        // Local equivalent of JUnit's assertFalse, which is not imported here.
        assertTrue(!b);
    }
}
