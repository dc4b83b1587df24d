// Stand-in for Google Play services places (play-services-places, not served; its search runs in
// the Play services app): the API a GoogleApiClient is built with.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");

    private Places() {
    }
}
