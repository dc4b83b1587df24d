package com.calleto.workers;

import android.content.Intent;
import android.widget.ListView;

import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.travis.TravisActivity;
import com.calleto.workers.travis.Travisservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Travis: Uber earnings analytics, activated and read day by day. */
@RunWith(RobolectricTestRunner.class)
public class TravisJobsTest {

    @Test
    public void activatedTravisShowsTheWeeksDailyMetrics() throws Exception {
        JobHarness.signUp("travis" + System.nanoTime() + "@driver.example");
        // As a passed Uber sign-in leaves it (the sign-in itself is Uber's page)
        new SharedPrefsHelper(RuntimeEnvironment.getApplication()).setUberSignedIn(true);
        TravisActivity travis = Robolectric.buildActivity(TravisActivity.class).setup().get();
        int before = HeatMapJobsTest.count("/m/travis/activate/");
        travis.findViewById(R.id.travis_activate).performClick();
        JobHarness.waitFor(() -> HeatMapJobsTest.count("/m/travis/activate/") == before + 1);

        final Intent[] service = new Intent[1];
        JobHarness.waitFor(() -> {
            for (Intent i; service[0] == null && (i = Shadows.shadowOf(travis).getNextStartedService()) != null; ) {
                service[0] = i.getComponent() != null && i.getComponent().getClassName().equals(Travisservice.class.getName()) ? i : null;
            }
            return service[0] != null;
        });
        Robolectric.buildService(Travisservice.class, service[0]).create().startCommand(0, 1);
        ListView list = travis.findViewById(R.id.travis_list);
        JobHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }
}
