/*
 * Drives the compass screen end to end under Robolectric. openCompass fakes an enabled GPS
 * provider with a last known fix, reaches CompassActivity through the premium tile in
 * HeatMapJobsTest, checks the intent names that class and builds the screen from it. The first
 * test pings, waits for the navigate panel, follows the navigation intent and feeds its result
 * back, then rates the route and checks that exactly one feedback request reached the server. The
 * second test opens the invitation code screen from the compass and follows its e-mail and
 * Facebook share paths.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.calleto.workers.activity.CompassActivity;
import com.calleto.workers.compass.InvitationCodeActivity;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Compass: a ping to a hot area, the route to it, its rating; the invitation code. */
@RunWith(RobolectricTestRunner.class)
public class CompassJobsTest {

    /**
     * Each poll advances the main looper by 200 ms before reading the visibility, so main-thread
     * work posted with delays gets to run between checks.
     */
    private static void waitOn(View view) throws Exception {
        JobHarness.waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return view.getVisibility() == View.VISIBLE;
        });
    }

    private static Activity openCompass(String email) throws Exception {
        // The GPS fix is set up before the screen is built, so the compass has a position from its
        // first start.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager gps = Shadows.shadowOf(lm);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The class check stops the test at once if the tile opens some other screen. The screen
        // is then built from that same intent, so its extras reach the activity.
        Intent intent = HeatMapJobsTest.openPremiumTile(email, R.id.layout_compass);
        assertEquals(CompassActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CompassActivity.class, intent).setup().get();
    }

    @Test
    public void pingLeadsToARouteThatIsNavigatedAndRated() throws Exception {
        // The nanoTime suffix gives each run its own e-mail, so the sign-up never meets an account
        // left by an earlier run.
        Activity compass = openCompass("compass" + System.nanoTime() + "@driver.example");
        compass.findViewById(R.id.give_ping).performClick();
        waitOn(compass.findViewById(R.id.navigate_layout));

        compass.findViewById(R.id.navigate).performClick();
        // The navigate button hands off to the maps package with a google.navigation URI. Only the
        // intent is checked; no app is launched.
        Intent nav = Shadows.shadowOf(compass).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("google.navigation:q="));

        // Delivering RESULT_OK for the navigation intent is how the screen learns the driver came
        // back. The rating panel awaited next appears only after it.
        Shadows.shadowOf(compass).receiveResult(nav, Activity.RESULT_OK, null);
        waitOn(compass.findViewById(R.id.got_ping_layout));
        // The feedback count is read before the click, so the wait can demand exactly one new
        // request: 3 before means waiting for 4.
        int before = HeatMapJobsTest.count("/u/service/route/feedback/");
        compass.findViewById(R.id.yes).performClick();
        JobHarness.waitFor(() -> HeatMapJobsTest.count("/u/service/route/feedback/") == before + 1);
        assertEquals(compass.getString(R.string.routing_ping_yes),
                ((TextView) compass.findViewById(R.id.ping_info)).getText().toString());
    }

    @Test
    public void invitationCodeIsShownAndShared() throws Exception {
        Activity compass = openCompass("invite" + System.nanoTime() + "@driver.example");
        ProToolsJobsTest.lastStarted(compass);
        compass.findViewById(R.id.invite).performClick();
        Intent intent = Shadows.shadowOf(compass).getNextStartedActivity();
        assertEquals(InvitationCodeActivity.class.getName(), intent.getComponent().getClassName());
        InvitationCodeActivity invite = Robolectric.buildActivity(InvitationCodeActivity.class, intent).setup().get();
        TextView code = invite.findViewById(R.id.invitation_code);
        // The code arrives asynchronously, so the text is awaited until it is non-empty. Only then
        // are the remaining count and the share text checked against it.
        JobHarness.waitFor(() -> code.getText().length() > 0);
        assertEquals("5", ((TextView) invite.findViewById(R.id.remaining_codes)).getText().toString());

        invite.findViewById(R.id.share_email).performClick();
        Intent chooser = Shadows.shadowOf(invite).getNextStartedActivity();
        // E-mail sharing goes through a chooser, and the real SENDTO intent travels inside its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code.getText()));

        // no Facebook app here: the share dialog opens its web form in FacebookActivity
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as at install
        invite.findViewById(R.id.share_facebook).performClick();
        assertEquals(FacebookActivity.class.getName(),
                Shadows.shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }
}
