// Stand-in for Google Play services places (play-services-places, not served; its search runs in
// the Play services app): told what the user picked in a PlaceAutocompleteFragment.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
