// Stand-in for Google Play services location: checks that the Android location provider each
// request needs is switched on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) GoogleApiClient.contextOf(client)
                .getSystemService(Context.LOCATION_SERVICE);
        for (LocationRequest locationRequest : request.requests) {
            String provider = LocationRequest.providerFor(locationRequest.getPriority());
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && !manager.isProviderEnabled(provider)) {
                // No resolution is attached, so unlike the library's RESOLUTION_REQUIRED status
                // this one cannot open the settings dialog.
                return new PendingResult<>(new LocationSettingsResult(new Status(
                        CommonStatusCodes.RESOLUTION_REQUIRED, provider + " location is off")));
            }
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(CommonStatusCodes.SUCCESS)));
    }
}
