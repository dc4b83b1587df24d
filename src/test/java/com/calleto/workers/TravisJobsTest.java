/*
 * Robolectric test of the Travis screen. It uploads one drive timed within the server's current
 * day and activates the feature. It then completes the external sign-in by giving the web view
 * client the redirect that carries an allowed code. Finally it runs the service the activity
 * starts and reads the first metric row of the list that the service fills.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.travis.TravisActivity;
import com.calleto.workers.travis.Travisservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;

/** Travis: Uber earnings analytics, activated and read day by day. */
@RunWith(RobolectricTestRunner.class)
public class TravisJobsTest {

    @Test
    public void activatedTravisShowsTheWeeksDailyMetrics() throws Exception {
        JobHarness.signUp("travis" + System.nanoTime() + "@driver.example");
        // a drive today, as the server (Los Angeles) counts days
        ZoneId la = ZoneId.of("America/Los_Angeles");
        // Start of today in the server's zone, in epoch ms. The drive starts seven minutes (420
        // 000 ms) ago, but never before that midnight: at 00:03 it would start at 00:00, so the
        // six-minute drive still falls on today.
        long midnight = LocalDate.now(la).atStartOfDay(la).toInstant().toEpochMilli();
        TripDetectionJobsTest.driveAndUpload(RuntimeEnvironment.getApplication(),
                TripDetectionJobsTest.drive(Math.max(midnight, System.currentTimeMillis() - 420_000L)));
        TravisActivity travis = Robolectric.buildActivity(TravisActivity.class).setup().get();
        // The activation count before the click is the baseline; the wait below expects exactly
        // one more.
        int before = HeatMapJobsTest.count("/m/travis/activate/");
        travis.findViewById(R.id.travis_activate).performClick();
        ShadowLooper.idleMainLooper();
        // not signed in to Uber yet: its sign-in page, whose redirect carries the code the driver allowed
        travis.findViewById(R.id.connect_uber).performClick();
        WebView web = travis.findViewById(R.id.web_view);
        // The redirect URL is passed straight to the web view client, as the page would navigate
        // there after sign-in; its code is what the activation request then sends.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.drivers-app.example/m/service/uber/redirect/?code=driver-allowed");
        JobHarness.waitFor(() -> HeatMapJobsTest.count("/m/travis/activate/") == before + 1);
        assertTrue(new SharedPrefsHelper(RuntimeEnvironment.getApplication()).getUberSignedIn());

        // One-element array, because the lambda can't assign a local. The loop drains started
        // services and drops any that aren't Travisservice until one is found.
        final Intent[] service = new Intent[1];
        JobHarness.waitFor(() -> {
            for (Intent i; service[0] == null && (i = Shadows.shadowOf(travis).getNextStartedService()) != null; ) {
                service[0] = i.getComponent() != null && i.getComponent().getClassName().equals(Travisservice.class.getName()) ? i : null;
            }
            return service[0] != null;
        });
        // Robolectric doesn't run a started service, so the test creates it with the captured
        // intent and delivers one start command.
        Robolectric.buildService(Travisservice.class, service[0]).create().startCommand(0, 1);
        ListView list = travis.findViewById(R.id.travis_list);
        // More than one row means the header plus at least one metric row.
        JobHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // the headline is the period's last day, today: the drive counts
        View trips = list.getAdapter().getView(2, null, list); // row 1, past the header
        assertEquals("Daily Trips", ((TextView) trips.findViewById(R.id.travis_text1)).getText().toString());
        // One trip counted for today, the drive uploaded at the start of the test.
        assertEquals("1", ((TextView) trips.findViewById(R.id.travis_text2)).getText().toString());
    }
}
