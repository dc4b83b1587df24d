package com.calleto.workers;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import android.widget.GridView;

import com.calleto.workers.activity.DialogStyleActivity;
import com.calleto.workers.activity.HeatMapsActivity;
import com.calleto.workers.bean.PlatformBean;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.HeatMapModel;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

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

    /** A service info answer that is no list is not kept: the heatmap still opens. */
    @Test
    public void anUnreadableServiceInfoIsNotKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = openPremiumTile("info" + System.nanoTime() + "@driver.example", R.id.layout_heatmap);
        SharedPrefsHelper prefs = new SharedPrefsHelper(context);
        JobHarness.waitFor(() -> prefs.getServiceInfos() != null); // the Pro Tools tab's own answer
        HeatMapModel.instance().parseDataForServiceInfo("{\"message\":\"busy\"}", prefs, context);
        Robolectric.buildActivity(HeatMapsActivity.class, intent).setup();
    }

    /**
     * A new premium user's heatmap, its data asked for and its platform prompt (due after 2 s) opened. The
     * prompt may come before the screen's service info (its map's animation runs Robolectric's clock on
     * as the test waits), and then lists the platforms of the app's own array.
     */
    private static ActivityController<HeatMapsActivity> openHeatMap(String email) throws Exception {
        ActivityController<HeatMapsActivity> map = Robolectric.buildActivity(HeatMapsActivity.class,
                openPremiumTile(email, R.id.layout_heatmap)).setup();
        JobHarness.waitFor(() -> !((List<?>) state(map.get(), "serviceInfos")).isEmpty()
                && count("/u/service/heatmap/driver/") > 0);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return map;
    }

    /** Taps platforms (on or off) in the dialog the heatmap opened last, and applies them. */
    private static void choose(HeatMapsActivity map, String... platforms) {
        Intent dialog = null;
        for (Intent i; (i = Shadows.shadowOf(map).getNextStartedActivity()) != null; ) {
            dialog = i.getComponent() != null ? i : dialog;
        }
        assertEquals(DialogStyleActivity.class.getName(), dialog.getComponent().getClassName());
        DialogStyleActivity choice = Robolectric.buildActivity(DialogStyleActivity.class, dialog).setup().get();
        GridView grid = choice.findViewById(R.id.dialog_platform_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (List.of(platforms).contains(((PlatformBean) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, i);
            }
        }
        choice.findViewById(R.id.dialog_platform_apply).performClick();
    }

    /** A field the screen keeps. */
    private static Object state(HeatMapsActivity map, String name) throws Exception {
        java.lang.reflect.Field field = HeatMapsActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(map);
    }

    /** The markers the screen keeps on its map (the map stand-in draws nothing). */
    private static int drivers(HeatMapsActivity map) throws Exception {
        return ((List<?>) state(map, "markers")).size();
    }

    /** One driver reports driving for Lyft and Postmates; another sees him on the map until Lyft is filtered out. */
    @Test
    public void aReportedPlatformShowsOnAnotherDriversMapUntilFilteredOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<HeatMapsActivity> lyftScreen = openHeatMap("lyft@driver.example");
        HeatMapsActivity lyftDriver = lyftScreen.get();
        int lyftId = SharedPrefHelper.getUserId(context);
        choose(lyftDriver, "Lyft", "Postmates");
        JobHarness.waitFor(() -> "Lyft,Postmates".equals(LocalServer.call("services", lyftId))
                && new SharedPrefsHelper(context).getChoosePlatFormTime() > 0); // the screen took the answer
        // his screen closes: its refreshes would otherwise answer on the next driver's screen
        lyftScreen.pause().stop().destroy();

        HeatMapsActivity map = openHeatMap("uber@driver.example").get();
        JobHarness.waitFor(() -> drivers(map) == 1);
        map.findViewById(R.id.frag_main_map_layer_filter).performClick();
        // every platform starts chosen; a tap takes Lyft off
        choose(map, "Lyft");
        ShadowLooper.idleMainLooper();
        assertEquals(0, drivers(map));
        assertEquals(List.of("Uber", "DoorDash", "Postmates"), new SharedPrefsHelper(context).getFilterPlatforms());
    }
}
