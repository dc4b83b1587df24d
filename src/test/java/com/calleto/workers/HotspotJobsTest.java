/*
 * Drives the hotspot flow end to end against the local server. A signed-up driver with location
 * granted opens the hotspot list and taps add. SharePoiActivity then gets a place from a faked
 * place-search result, all seven days, the current hour and a note, and the driver submits it.
 * Each server action is confirmed by counting requests under its path before and after and waiting
 * for exactly one more. A fresh hotspot list is then opened, the shared row is found by name with
 * poiRow and its vote area is tapped.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calleto.workers.activity.HotAreaActivity;
import com.calleto.workers.activity.SharePoiActivity;
import com.calleto.workers.bean.HotspotPoi;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;

/** Hotspots near me: POIs drivers share, and their up-votes. */
@RunWith(RobolectricTestRunner.class)
public class HotspotJobsTest {

    /** What the place search answers with: a picked place. */
    static final class PickedPlace implements Place, Parcelable {
        /**
         * Parcelable requires a CREATOR. Since writeToParcel writes nothing, a parcel round trip
         * yields a new PickedPlace with the same constant values.
         */
        public static final Creator<PickedPlace> CREATOR = new Creator<PickedPlace>() {
            public PickedPlace createFromParcel(Parcel in) {
                return new PickedPlace();
            }

            public PickedPlace[] newArray(int size) {
                return new PickedPlace[size];
            }
        };

        /**
         * poiRow finds the uploaded spot in the list by this exact name, so both must change
         * together.
         */
        public CharSequence getName() {
            return "Ferry Building";
        }

        public CharSequence getAddress() {
            return "1 Ferry Building, San Francisco";
        }

        public LatLng getLatLng() {
            return new LatLng(37.7955, -122.3937);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes nothing on purpose: every value comes from the constant getters, so nothing needs
         * to travel in the parcel.
         */
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    @Test
    public void sharedPoiIsListedNearbyAndUpVoted() throws Exception {
        // Location access is granted and a device position set before any screen is built, so the
        // hotspot screens start with a known location.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SherpaApplication.latitude = 37.7749;
        SherpaApplication.longitude = -122.4194;
        // The nanoTime suffix gives each run a new address, so sign-up always creates a new user.
        JobHarness.signUp("poi" + System.nanoTime() + "@driver.example");
        HotAreaActivity hot = Robolectric.buildActivity(HotAreaActivity.class).setup().get();
        // Drains whatever HotAreaActivity started during setup, so the next queued start read
        // below is the one the add button makes.
        ProToolsJobsTest.lastStarted(hot);
        hot.findViewById(R.id.btn_add).performClick();
        Intent add = Shadows.shadowOf(hot).getNextStartedActivity();
        SharePoiActivity share = Robolectric.buildActivity(SharePoiActivity.class, add).setup().get();

        share.findViewById(R.id.edit_address).performClick();
        // Tapping the address field starts the place search for a result. The test answers it
        // directly with RESULT_OK and a PickedPlace under the library's place extra.
        Intent pick = Shadows.shadowOf(share).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(share).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE, new PickedPlace()));
        View week = share.findViewById(R.id.week_select), hours = share.findViewById(R.id.hour_select);
        // Clicks the seven day views tagged tag_0 to tag_6.
        for (int d = 0; d < 7; d++) {
            week.findViewWithTag("tag_" + d).performClick();
        }
        // Picks the hour view for the current hour of day; for example, at 14:30 that is the view
        // tagged tag_14.
        hours.findViewWithTag("tag_" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).performClick();
        ((EditText) share.findViewById(R.id.edit_note)).setText("Wait by the taxi stand");
        // Counted before the submit, so success means exactly one more share request.
        int before = HeatMapJobsTest.count("/u/poi/share/");
        share.findViewById(R.id.btn_submit).performClick();
        JobHarness.waitFor(() -> HeatMapJobsTest.count("/u/poi/share/") == before + 1);

        // A new HotAreaActivity loads its list from the server again, so the shared place must
        // come back from there.
        HotAreaActivity again = Robolectric.buildActivity(HotAreaActivity.class).setup().get();
        ListView list = again.findViewById(R.id.recycler_view);
        // poiRow returns -1 until the adapter holds the row, so this waits for the list to load.
        JobHarness.waitFor(() -> poiRow(list) >= 0);
        HotspotPoi poi = (HotspotPoi) list.getAdapter().getItem(poiRow(list));
        assertEquals("Wait by the taxi stand", poi.notes);
        int votes = HeatMapJobsTest.count("/u/poi/vote/");
        // getView builds the row's view on its own. Clicking its vote area must send exactly one
        // more vote request.
        list.getAdapter().getView(poiRow(list), null, list).findViewById(R.id.vote_layout).performClick();
        JobHarness.waitFor(() -> HeatMapJobsTest.count("/u/poi/vote/") == votes + 1);
    }

    /**
     * Scans the adapter in order and returns the position of the first HotspotPoi with the shared
     * name. It returns -1 when the list has no adapter yet or no row matches.
     */
    private static int poiRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof HotspotPoi && "Ferry Building".equals(((HotspotPoi) row).poi_name)) {
                return i;
            }
        }
        return -1;
    }
}
