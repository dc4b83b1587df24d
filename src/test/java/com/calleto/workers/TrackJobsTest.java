/*
 * Robolectric tests of the main screen's Track tab. Each test signs up a new user, uploads drives
 * through TripDetectionJobsTest.driveAndUpload, builds MainActivity and clicks its views. It then
 * checks either the trip records on the local server or the view state and preferences. trackWith
 * stores the signed-up id in userId and trip() reads it, so trip() works only after trackWith has
 * run in the same test. Clicks that post work are followed by idling the main looper, and effects
 * on the server are waited for rather than asserted at once.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.workers.helpers.SharedPrefHelper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The Track tab: new trips to review and classify, the card's share, tracking status. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

    /**
     * Set by trackWith and read by trip(); the location and battery tests never set it and never
     * call trip().
     */
    private int userId;

    private MainActivity trackWithOneTrip() throws Exception {
        return trackWith(1);
    }

    /** A signed-up user with uploaded drives, on the main screen's Track tab. */
    private MainActivity trackWith(int drives) throws Exception {
        // The permission is granted before any drive is uploaded or activity built, so everything
        // created below sees it granted.
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // System.nanoTime gives every call its own sign-up address, so repeated calls in one run
        // never reuse an account.
        userId = JobHarness.signUp("track" + System.nanoTime() + "@driver.example");
        // Each driveAndUpload call waits for this user's trip count to rise, so the user has at
        // least drives trips by the time the activity is built.
        for (int i = 0; i < drives; i++) {
            TripDetectionJobsTest.driveAndUpload(context);
        }
        // setup() takes the activity through create, start and resume before the views are
        // searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tests click views on the trip card, so the helper returns only once tripMiles can be
        // found in the layout.
        JobHarness.waitFor(() -> main.findViewById(R.id.tripMiles) != null);
        return main;
    }

    /**
     * Returns the first trip in the server's list for userId as a map of its fields; it throws if
     * the user has no trips. With two drives it is whichever trip the server lists first.
     */
    private Map<?, ?> trip() throws Exception {
        return (Map<?, ?>) ((List<?>) LocalServer.call("trips", userId)).get(0);
    }

    @Test
    public void aNewTripIsClassifiedAsBusinessWithATag() throws Exception {
        MainActivity main = trackWithOneTrip();
        // The uploaded drive is 3000 m, about 1.86 miles, and the card shows it as 2.
        assertEquals("2", ((TextView) main.findViewById(R.id.tripMiles)).getText().toString());

        // The work button must reveal the category panel; its visibility is asserted before the
        // list's items are searched.
        main.findViewById(R.id.btn_more_work).performClick();
        ListView tags = main.findViewById(R.id.list_work_category);
        assertEquals(View.VISIBLE, main.findViewById(R.id.work_category).getVisibility());
        // Finds the adapter position whose item text is Delivery; if several match, the last one
        // wins, and if none does, delivery stays -1.
        int delivery = -1;
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            delivery = "Delivery".equals(String.valueOf(tags.getAdapter().getItem(i))) ? i : delivery;
        }
        // performItemClick hands that position and id to the list's item-click listener, as a tap
        // on the row would.
        tags.performItemClick(null, delivery, delivery);
        // Advances the main looper two seconds so any work the click posted with a delay runs
        // before the server is polled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The classification shows on the server as type 2; the test waits for it before reading
        // the tag, so the tag check runs against the updated record.
        JobHarness.waitFor(() -> Integer.valueOf(2).equals(trip().get("type")));
        assertEquals("Delivery", trip().get("tag"));
    }

    @Test
    public void aDeletedTripComesBackWithUndo() throws Exception {
        MainActivity main = trackWith(2);
        // The test expects trip(), the first listed trip, to be the one this click deletes.
        main.findViewById(R.id.deleteTrip).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Deletion is a flag on the record, not a removal, so the same trip() lookup still finds
        // it.
        JobHarness.waitFor(() -> Boolean.TRUE.equals(trip().get("deleted")));

        // Undo clears the flag on that same record instead of adding a new trip.
        main.findViewById(R.id.undoLast).performClick();
        JobHarness.waitFor(() -> Boolean.FALSE.equals(trip().get("deleted")));
    }

    @Test
    public void aTripCardIsSharedAsAnImage() throws Exception {
        JobHarness.forgetFileProviderRoots();
        MainActivity main = trackWithOneTrip();
        // Storage permission is granted just before the share, since the card image is then read
        // from external storage.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.shareTrip).performClick();
        // The share starts its activity from posted work, which idling runs before the started
        // activity is read.
        ShadowLooper.idleMainLooper();

        // The app starts a chooser that wraps the actual send intent; the send intent is carried
        // in the chooser's EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must come from the app's provider authority. Its last path segment names
        // the file under CalleTo in external storage, and a non-empty file shows the card was
        // written out.
        assertEquals("com.calleto.workers.provider", image.getAuthority());
        File file = new File(Environment.getExternalStorageDirectory(), "CalleTo/" + image.getLastPathSegment());
        assertTrue(file.length() > 0);
    }

    /** Tracking on with location off: the warning shows, opens the location settings, and hides. */
    @Test
    public void theLocationWarningShowsAndHides() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Unlike trackWith, this test uploads no drive; the ticker and warning it checks do not
        // depend on trips.
        int id = JobHarness.signUp("status@driver.example");
        // the driver turned tracking on, at the server too (its status answer, which may come before
        // the membership answer that fills the ticker, then keeps it on)
        SharedPrefHelper.setZendriverId(context, id);
        // Clicking the checkbox on the settings screen turns tracking on; the wait below lasts
        // until the preference records it.
        Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get()
                .findViewById(R.id.gallevoLocationCheckbox).performClick();
        JobHarness.waitFor(() -> SharedPrefHelper.getGallevoEnabled(context));
        // MainActivity is built only after tracking is on, so it starts with the state it must
        // report.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the SDK isn't set up (its key check refuses): the ticker says so
        TextView ticker = main.findViewById(R.id.premium_message_ticker);
        // The wait requires both shown and non-empty text, because the ticker could be visible
        // before its message is set.
        JobHarness.waitFor(() -> ticker.isShown() && ticker.getText().length() > 0);
        assertEquals(main.getString(R.string.premium_mileage_tracking_failure), ticker.getText().toString());

        // The test never enables location, and the location warning is expected to be visible.
        View warning = main.findViewById(R.id.locationServicesDisabled);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // The button's observed effect is to start the system's location-source settings screen.
        main.findViewById(R.id.fixLocationWarning).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Hiding sets the warning GONE and also records in preferences that the prompt was viewed.
        main.findViewById(R.id.hideLocationWarning).performClick();
        assertEquals(View.GONE, warning.getVisibility());
        assertTrue(SharedPrefHelper.getLocationPromptViewed(context));
    }

    @Test
    public void theBatterySaverWarningShowsUntilHidden() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The PowerManager shadow reports power-save mode on before the activity is built, which
        // is when the warning must show.
        Shadows.shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        JobHarness.signUp("battery@driver.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View warning = main.findViewById(R.id.powerSaveModeEnabled);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // As with the location warning, hiding both removes the view and stores that the prompt
        // was viewed.
        main.findViewById(R.id.hideBatteryWarning).performClick();
        assertEquals(View.GONE, warning.getVisibility());
        assertTrue(SharedPrefHelper.getBatteryPromptViewed(context));
    }
}
