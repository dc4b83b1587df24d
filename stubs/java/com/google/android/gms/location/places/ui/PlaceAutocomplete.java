// Stand-in for Google Play services places (play-services-places, not served; its search runs in
// the Play services app): the intent that opens the place search, and reading its result. Play services is not
// installed here, so nothing answers the intent; the result comes from whoever replies to it.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = 2;

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PLACE = "place";
    public static final String EXTRA_STATUS = "status";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        Parcelable place = intent.getParcelableExtra(EXTRA_PLACE);
        return (Place) place;
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here, where the library throws when Play services is missing or must be
            // updated.
            return new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_MODE, mode);
        }
    }
}
