package com.calleto.workers;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowLooper;

/** Travis: Uber earnings analytics, activated and read day by day. */
@RunWith(RobolectricTestRunner.class)
public class TravisJobsTest {

    @Test
    public void activatedTravisShowsTheWeeksDailyMetrics() throws Exception {
        JobHarness.signUp("travis" + System.nanoTime() + "@driver.example");
        TravisActivity travis = Robolectric.buildActivity(TravisActivity.class).setup().get();
        int before = HeatMapJobsTest.count("/m/travis/activate/");
        travis.findViewById(R.id.travis_activate).performClick();
        ShadowLooper.idleMainLooper();
        // not signed in to Uber yet: its sign-in page, whose redirect carries the code the driver allowed
        travis.findViewById(R.id.connect_uber).performClick();
        WebView web = travis.findViewById(R.id.web_view);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.drivers-app.example/m/service/uber/redirect/?code=driver-allowed");
        JobHarness.waitFor(() -> HeatMapJobsTest.count("/m/travis/activate/") == before + 1);
        assertTrue(new SharedPrefsHelper(RuntimeEnvironment.getApplication()).getUberSignedIn());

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
