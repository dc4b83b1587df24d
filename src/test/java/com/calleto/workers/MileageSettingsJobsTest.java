/*
 * Exercises the mileage-tracking settings screen and the screens it opens against the local
 * server. It covers tracking on and off with their server requests, the switch keeping its state
 * offline, saving fuel economy and gas price, metric units, the all-time summary period, and
 * adding and swiping away business tags. requested checks the server's request log, and open
 * builds the screen the settings just started. For units and period, MainActivity is paused while
 * the setting changes and resumed, then the test waits for the Track tab to show the new values.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.setting.FuelExpenseActivity;
import com.calleto.workers.setting.MeasurementActivity;
import com.calleto.workers.setting.SummaryDisplayActivity;

import java.util.Calendar;
import java.util.List;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The mileage tracking settings (drawer "config") and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MileageSettingsJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Matches whole log entries of the form method, space, host and path, not suffixes as in
     * ProToolsJobsTest.
     */
    private static boolean requested(String request) throws Exception {
        return ((List<?>) LocalServer.call("requests")).contains(request);
    }

    /** The screen the drawer's "config" row opens. */
    private <T extends android.app.Activity> T open(Class<T> screen) {
        // Reads the application's queue of started screens. It fails at once if the next start is
        // a different class.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Gives the screen window focus, as it would have on a device.
        return Robolectric.buildActivity(screen, next).setup().windowFocusChanged(true).get();
    }

    @Test
    public void trackingIsTurnedOnAndOff() throws Exception {
        int userId = JobHarness.signUp("tracking@driver.example");
        // The tracking id is set to the user id, so the activate and deactivate paths checked
        // below carry that same number.
        SharedPrefHelper.setZendriverId(context, userId);
        MileageTrackingSettingActivity settings = Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();

        settings.findViewById(R.id.gallevoLocationCheckbox).performClick();
        // The activate request is checked only after the preference flips, because the flip marks
        // the server's answer.
        JobHarness.waitFor(() -> SharedPrefHelper.getGallevoEnabled(context));
        assertTrue(requested("POST www.api.example/m/user/" + userId + "/gallevo/activate/"));

        settings.findViewById(R.id.gallevoLocationCheckbox).performClick();
        JobHarness.waitFor(() -> !SharedPrefHelper.getGallevoEnabled(context));
        assertTrue(requested("POST www.api.example/m/user/" + userId + "/gallevo/deactivate/"));

        // The unit switch only toggles this preference, checked at once with no server round trip.
        boolean miles = SharedPrefHelper.getMileageTrackingUnit(context);
        settings.findViewById(R.id.mileageTrackingUnitSwitch).performClick();
        assertEquals(!miles, SharedPrefHelper.getMileageTrackingUnit(context));
    }

    @Test
    public void offlineTheTrackingSwitchStaysAtTheSavedState() throws Exception {
        int userId = JobHarness.signUp("tracking-offline@driver.example");
        SharedPrefHelper.setZendriverId(context, userId);
        MileageTrackingSettingActivity settings = Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline for the app.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        SwitchCompat tracking = settings.findViewById(R.id.gallevoLocationCheckbox);
        boolean saved = SharedPrefHelper.getGallevoEnabled(context);
        tracking.performClick();
        assertEquals(settings.getString(R.string.error_no_network_connection), ShadowToast.getTextOfLatestToast());
        // After the refused click the switch must still show the state saved before it.
        assertEquals(saved, tracking.isChecked());
    }

    @Test
    public void mpgAndGasPriceAreSaved() throws Exception {
        JobHarness.signUp("fuel@driver.example");
        MileageTrackingSettingActivity settings = Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();
        settings.findViewById(R.id.avgMpgSetting).performClick();
        FuelExpenseActivity fuel = open(FuelExpenseActivity.class);
        // Runs the screen's pending main-thread work before the fields are typed into.
        ShadowLooper.idleMainLooper();
        type(fuel.findViewById(R.id.editMiles), "31");
        type(fuel.findViewById(R.id.editPrice), "3.89");
        // the tapped field has the focus (Robolectric's activity keeps its own current focus)
        Shadows.shadowOf(fuel).setCurrentFocus(fuel.findViewById(R.id.editPrice));
        // a Save offline sends nothing; the driver saves again once online
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so the same network can be restored after the offline
        // attempt.
        NetworkInfo online = network.getActiveNetworkInfo();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        fuel.findViewById(R.id.txt_save).performClick();
        assertEquals(fuel.getString(R.string.error_no_network_connection), ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        fuel.findViewById(R.id.txt_save).performClick();
        TextView save = fuel.findViewById(R.id.txt_save);
        // The save label changing to the saved text marks the server's answer. Only then do the
        // preferences hold 31 and 3.89.
        JobHarness.waitFor(() -> save.getText().toString().equals(fuel.getString(R.string.txt_saved)));
        assertEquals(31, SharedPrefHelper.getAvgMpg(context).intValue());
        assertEquals(3.89, SharedPrefHelper.getAvgGasPrice(context).doubleValue(), 1e-9);
    }

    /** Metric units: the Track tab's card shows the same drive in km. */
    @Test
    public void metricUnitsShowTheTripInKm() throws Exception {
        JobHarness.signUp("units@driver.example");
        TripDetectionJobsTest.driveAndUpload(context);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        JobHarness.waitFor(() -> main.get().findViewById(R.id.tripMiles) != null);
        // The uploaded drive shows as 2 in the default miles. After the switch the same drive must
        // read 3 with a KM label, since one mile is about 1.609 km.
        assertEquals("2", ((TextView) main.get().findViewById(R.id.tripMiles)).getText().toString());

        main.get().findViewById(R.id.summaryButton).performClick();
        // MainActivity is paused as if the driver left it for the settings, and resumed once the
        // new unit is saved.
        main.pause();
        MileageTrackingSettingActivity settings = Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();
        settings.findViewById(R.id.mileageTrackingUnitSetting).performClick();
        MeasurementActivity units = open(MeasurementActivity.class);
        units.findViewById(R.id.metric_layout).performClick();
        units.findViewById(R.id.txt_save).performClick();
        main.resume();

        JobHarness.waitFor(() -> "3".equals(((TextView) main.get().findViewById(R.id.tripMiles)).getText().toString()));
        assertEquals("KM", ((TextView) main.get().findViewById(R.id.tripMilesLabel)).getText().toString());
        // the tab reloaded its one trip, not added it again
        TabWidget tabs = main.get().findViewById(android.R.id.tabs);
        // The first tab's badge counts trips. Still showing 1 after the reload proves the trip was
        // not added twice.
        assertEquals("1", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.badge)).getText().toString());
    }

    /** All-time totals: the Track tab's summary starts at last year's drive. */
    @Test
    public void allTimeTotalsReachLastYear() throws Exception {
        JobHarness.signUp("period@driver.example");
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Uploads a drive dated one year before now.
        TripDetectionJobsTest.driveAndUpload(context, TripDetectionJobsTest.drive(lastYear.getTimeInMillis()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView since = main.get().findViewById(R.id.since);
        String year = String.valueOf(lastYear.get(Calendar.YEAR));
        JobHarness.waitFor(() -> since.getText().length() > 0);
        // Under the default summary period, the since text does not reach back to last year.
        assertFalse(since.getText().toString().contains(year));

        main.get().findViewById(R.id.summaryButton).performClick();
        main.pause();
        MileageTrackingSettingActivity settings = Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();
        settings.findViewById(R.id.summarySetting).performClick();
        SummaryDisplayActivity period = open(SummaryDisplayActivity.class);
        period.findViewById(R.id.all_layout).performClick();
        period.findViewById(R.id.txt_save).performClick();
        main.resume();

        JobHarness.waitFor(() -> since.getText().toString().contains(year));
    }

    /** Opens the tag screen from the settings, on its business list, and types a tag into the add dialog. */
    private UpdateCategoryActivity typeABusinessTag(String tag) {
        MileageTrackingSettingActivity settings = Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();
        settings.findViewById(R.id.custom_categorization).performClick();
        UpdateCategoryActivity tags = open(UpdateCategoryActivity.class);
        tags.findViewById(R.id.category_business).performClick();
        tags.findViewById(R.id.category_add_bottom).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.category_add)).setText(tag);
        return tags;
    }

    @Test
    public void aBusinessTagIsAddedAndSwipedAway() throws Exception {
        JobHarness.signUp("tags@driver.example");
        UpdateCategoryActivity tags = typeABusinessTag("Airport");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobHarness.waitFor(() -> SharedPrefHelper.getBusinessCategories(context).contains("Airport"));

        ListView list = tags.findViewById(R.id.categories_list_view);
        ShadowLooper.idleMainLooper();
        // Uses the tag's place in the stored list as its adapter position. getChildAt counts only
        // visible rows, so the first visible position is subtracted.
        int row = SharedPrefHelper.getBusinessCategories(context).indexOf("Airport");
        android.view.View view = list.getChildAt(row - list.getFirstVisiblePosition());
        float y = view.getTop() + view.getHeight() / 2f;
        // Swipes from the left edge to the right edge across the middle of the tag's row.
        touch(list, MotionEvent.ACTION_DOWN, 5, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, y);
        // the swipe is undone unless another row is touched
        touch(list, MotionEvent.ACTION_DOWN, 5, row == 0 ? y + view.getHeight() : y - view.getHeight());
        JobHarness.waitFor(() -> !SharedPrefHelper.getBusinessCategories(context).contains("Airport"));
        assertTrue(requested("POST www.api.example/m/user/category/remove/"));
    }

    /** A tag added just before the driver switches to the other type's list is kept with its own type. */
    @Test
    public void aTagAddedJustBeforeSwitchingTypeKeepsItsType() throws Exception {
        JobHarness.signUp("tag-type@driver.example");
        UpdateCategoryActivity tags = typeABusinessTag("Airport");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs only the next queued main-thread task, so the switch to the personal list happens
        // while the add request is still waiting for its answer.
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask(); // the button's message sends the request
        tags.findViewById(R.id.category_personal).performClick(); // before the server's answer
        JobHarness.waitFor(() -> SharedPrefHelper.getBusinessCategories(context).contains("Airport"));
        assertFalse(SharedPrefHelper.getPersonalCategories(context).contains("Airport"));
        ListView list = tags.findViewById(R.id.categories_list_view);
        // The list now shows the personal tags, so its row count must equal the stored personal
        // tags and not include the new business tag.
        assertEquals(SharedPrefHelper.getPersonalCategories(context).size(), list.getAdapter().getCount());
    }

    /** A tap on the field, then the text. */
    private static void type(EditText field, String text) {
        // Taps at the field's centre so it takes focus before the text is set.
        float x = field.getWidth() / 2f, y = field.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The event is recycled after dispatch because obtain hands out pooled events.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            field.dispatchTouchEvent(event);
            event.recycle();
        }
        field.setText(text);
    }

    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
