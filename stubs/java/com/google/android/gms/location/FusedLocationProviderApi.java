// Stand-in for Google Play services location: the fused provider, handed on to Android's
// LocationManager (the provider is picked from the request's priority).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Google Play services, where this is an interface served by the fused provider, this stub
 * is a class that hands each request to Android's LocationManager. It keeps a map from each
 * listener to the adapter it registered, so that removeLocationUpdates can unregister that same
 * adapter.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) GoogleApiClient.contextOf(client).getSystemService(Context.LOCATION_SERVICE);
    }

    private static PendingResult<Status> done(RuntimeException error) {
        return new PendingResult<>(error == null ? new Status(CommonStatusCodes.SUCCESS)
                : new Status(CommonStatusCodes.ERROR, error.toString()));
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener, Looper looper) {
        android.location.LocationListener androidListener = listener::onLocationChanged;
        try {
            // Only the priority and the fastest interval reach LocationManager, with a minimum
            // distance of zero; the fused provider also applies the request's own interval.
            locationManager(client).requestLocationUpdates(LocationRequest.providerFor(request.getPriority()),
                    request.getFastestInterval(), 0f, androidListener, looper);
        } catch (SecurityException | IllegalArgumentException e) {
            return done(e);
        }
        synchronized (listeners) {
            listeners.put(listener, androidListener);
        }
        return done(null);
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        PendingIntent callbackIntent) {
        try {
            // LocationManager puts each fix in the "location" extra of the intent it sends.
            locationManager(client).requestLocationUpdates(LocationRequest.providerFor(request.getPriority()),
                    request.getFastestInterval(), 0f, callbackIntent);
        } catch (SecurityException | IllegalArgumentException e) {
            return done(e);
        }
        return done(null);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener androidListener;
        synchronized (listeners) {
            androidListener = listeners.remove(listener);
        }
        if (androidListener != null) {
            locationManager(client).removeUpdates(androidListener);
        }
        return done(null);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        locationManager(client).removeUpdates(callbackIntent);
        return done(null);
    }

    /** The newest last known fix of any provider, or null; the client must be connected. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return newest;
    }
}
