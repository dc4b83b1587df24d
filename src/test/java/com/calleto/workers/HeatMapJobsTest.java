package com.calleto.workers;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.calleto.workers.activity.HeatMapsActivity;
import com.calleto.workers.helpers.SharedPrefHelper;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** The demand heatmap, behind the membership check. */
@RunWith(RobolectricTestRunner.class)
public class HeatMapJobsTest {

    static int count(String path) throws Exception {
        int n = 0;
        for (String line : (List<String>) LocalServer.call("requests")) {
            if (line.endsWith(path)) {
                n++;
            }
        }
        return n;
    }

    /** A premium user at a known place opens a premium tile of the Pro Tools tab; returns the screen it starts. */
    static Intent openPremiumTile(String email, int tile) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SherpaApplication.latitude = 37.7749;
        SherpaApplication.longitude = -122.4194;
        int id = JobHarness.signUp(email);
        LocalServer.call("setPremium", id, true);
        SharedPrefHelper.setClientExpired(context, true);
        MainActivity main = ProToolsJobsTest.openProTools();
        JobHarness.waitFor(() -> !SharedPrefHelper.getClientExpired(context));
        ProToolsJobsTest.lastStarted(main);
        main.findViewById(tile).performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void premiumUserSeesDemandAroundHim() throws Exception {
        Intent intent = openPremiumTile("heat" + System.nanoTime() + "@driver.example", R.id.layout_heatmap);
        assertEquals(HeatMapsActivity.class.getName(), intent.getComponent().getClassName());
        int before = count("/u/service/heatmap/driver/") + count("/u/service/heatmap/pax/");
        Robolectric.buildActivity(HeatMapsActivity.class, intent).setup();
        JobHarness.waitFor(() -> count("/u/service/heatmap/driver/") + count("/u/service/heatmap/pax/") > before);
    }
}
