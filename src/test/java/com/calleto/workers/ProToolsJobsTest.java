/*
 * Checks the Pro Tools tab of MainActivity against the local server. It covers the tiles filled
 * from the server config, the count of specials, the membership screen shown in front of the
 * heatmap and Compass for an expired trial, the insurance web page, and the insurance tile hiding
 * once the server stops offering it. openProTools waits for the config flag before switching tabs.
 * lastStarted drains the started-screen queue, so each check sees only the screen started by the
 * click just before it. Both helpers are also used by other test classes.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.workers.activity.HeatMapsActivity;
import com.calleto.workers.activity.InsuranceActivity;
import com.calleto.workers.helpers.SharedPrefHelper;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

/**
 * The Pro Tools tab: its tiles, filled from the server, and the membership check in front of the
 * heatmap and Compass.
 */
@RunWith(RobolectricTestRunner.class)
public class ProToolsJobsTest {

    /**
     * A request counts when any logged line ends with the path, whatever its method or host.
     */
    private static boolean requested(String path) throws Exception {
        for (String line : (List<String>) LocalServer.call("requests")) {
            if (line.endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    /** The class of the last screen the activity started (earlier ones are dropped). */
    static String lastStarted(Activity activity) {
        ShadowLooper.idleMainLooper(); // lets ButterKnife take the next click
        Intent last = null;
        // Drains the queue completely, so a later read sees only new starts. Returns null when
        // nothing was started or the last intent names no component.
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last == null || last.getComponent() == null ? null : last.getComponent().getClassName();
    }

    /** Signs a user up and opens the Pro Tools tab of the main screen. */
    static MainActivity openProTools(String email) throws Exception {
        JobHarness.signUp(email);
        return openProTools();
    }

    /** Opens the Pro Tools tab of the main screen for the signed-in user. */
    static MainActivity openProTools() throws Exception {
        // waitFor fails if the insurance-section flag never turns true, so this only works for
        // users the server offers that section to.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // as a user who opens the tab once the main screen has its Pro Tools config
        JobHarness.waitFor(() -> SharedPrefHelper.getGeico(main));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("protool");
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void hubShowsTilesFromServerAndExpiredTrialLeadsToMembership() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // a new driver in Los Angeles, where the deals are: a fix for the app's location listener and
        // its address (the tab asks with the city the main screen stored, and no last Compass place)
        Location fix = new Location("gps");
        fix.setLatitude(34.0522);
        fix.setLongitude(-118.2437);
        // The fix goes through the application's own listener, as a real location update would.
        SherpaApplication.getLocationListener().onLocationChanged(fix);
        Address address = new Address(Locale.US);
        address.setLocality("Los Angeles");
        address.setAdminArea("CA");
        address.setLatitude(34.0522);
        address.setLongitude(-118.2437);
        SherpaApplication.address = address;
        // The nanoTime suffix makes the address unique, so this driver is always new.
        final MainActivity main = openProTools("protools" + System.nanoTime() + "@driver.example");
        JobHarness.waitFor(() -> requested("/m/user/membership/") && requested("/m/travis/state/")
                && main.findViewById(R.id.layout_travis).getVisibility() == View.VISIBLE);
        // The stored client-expired flag turning true means the new driver's trial counts as
        // expired, which is what gates the two tiles below.
        JobHarness.waitFor(() -> SharedPrefHelper.getClientExpired(context));

        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_insurance).getVisibility());
        TextView specials = main.findViewById(R.id.frag_map_special_num);
        JobHarness.waitFor(() -> specials.getVisibility() == View.VISIBLE);
        // The count of 2 agrees with the two deals the Earn tab's save list must show at the end.
        assertEquals("2", specials.getText().toString());

        // Drains earlier starts, so the next check sees only the screen the heatmap click starts.
        lastStarted(main);
        main.findViewById(R.id.layout_heatmap).performClick();
        assertEquals(MembershipActivity.class.getName(), lastStarted(main));
        main.findViewById(R.id.layout_compass).performClick();
        assertEquals(MembershipActivity.class.getName(), lastStarted(main));
        main.findViewById(R.id.layout_insurance).performClick();
        Intent offer = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(InsuranceActivity.class.getName(), offer.getComponent().getClassName());
        InsuranceActivity insurance = Robolectric.buildActivity(InsuranceActivity.class, offer).setup().get();
        // The insurance screen must load exactly the URL held in its string resource.
        assertEquals(insurance.getString(R.string.insurance_url),
                Shadows.shadowOf((WebView) insurance.findViewById(R.id.webview)).getLastLoadedUrl());

        // the Earn tab's Save list still has both deals
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("earn");
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btn_save).performClick();
        ListView deals = main.findViewById(R.id.fetch_list);
        JobHarness.waitFor(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 2);
    }

    /** The insurance tile follows the server's config: a user it no longer offers it to doesn't see it. */
    @Test
    public void insuranceTileHidesWhenTheServerStopsOfferingIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int id = JobHarness.signUp("noinsurance@driver.example");
        openProTools();
        // Once the config has been stored, the server stops offering the section to this user. A
        // second MainActivity fetches the config again, and the flag must turn false.
        LocalServer.call("setGeicoSection", id, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobHarness.waitFor(() -> !SharedPrefHelper.getGeico(context));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("protool");
        ShadowLooper.idleMainLooper();
        // GONE, not INVISIBLE: the tile must take no space in the tab.
        assertEquals(View.GONE, main.findViewById(R.id.layout_insurance).getVisibility());
    }
}
