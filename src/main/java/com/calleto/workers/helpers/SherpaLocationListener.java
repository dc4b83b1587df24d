/*
 * Takes each location fix and copies it to static fields in SherpaApplication and to Flurry. When
 * the device has moved far enough, it reverse-geocodes the fix into an address, postal code, admin
 * area and country code. While a drive is under way for a known user, it posts the fix to the
 * backend at most once every five minutes. Two fields carry state between fixes: the last geocoded
 * position and the last sync time. Posting goes through SherpaNetworkManager with a request type
 * that accepts an empty response.
 */
package com.calleto.workers.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.SherpaApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for location updates from the device and handles location updates over the network
 * once the driver accepts a ride.
 */
public class SherpaLocationListener implements LocationListener {
    /**
     * Starts at coordinates 0,0, so the first fix more than 500 m from that point triggers
     * geocoding.
     */
    private Location lastGeocodedLocation;
    /**
     * Epoch seconds of the last post. Starting at 0 makes the first in-drive fix post at once.
     */
    private long last_sync_time;

    public SherpaLocationListener() {
        this.lastGeocodedLocation = new Location("");
        last_sync_time = 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        FlurryAgent.setLocation((float) location.getLatitude(), (float) location.getLongitude());
        SherpaApplication.latitude = location.getLatitude();
        SherpaApplication.longitude = location.getLongitude();
        // If user's location is not set or user has covered more than 500m, reverse geocode.
        if ((SherpaApplication.latitude == null && SherpaApplication.longitude == null)
                || lastGeocodedLocation.distanceTo(location) > 500) {
            // Geocoding happens only in the foreground and blocks the listener's thread. A
            // background fix leaves lastGeocodedLocation unchanged, so a later foreground fix
            // still geocodes.
            if (SherpaApplication.isAppInForeground(SherpaApplication.getAppContext())) {
                try {
                    Geocoder geocoder = new Geocoder(SherpaApplication.getAppContext(), Locale.getDefault());
                    // Asks for at most one address. An IOException is printed and leaves the
                    // earlier address fields in place.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null) {
                        if (addresses.size() > 0) {
                            SherpaApplication.address = addresses.get(0);
                            if (SherpaApplication.address != null) {
                                SherpaApplication.zipCode = SherpaApplication.address.getPostalCode();
                                SherpaApplication.stateCode = SherpaApplication.address.getAdminArea();
                                SherpaApplication.countryCode = SherpaApplication.address.getCountryCode();
                            }
                            // Assuming valid request was made, update user location.
                            lastGeocodedLocation = location;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (SherpaApplication.inDrive != null && SherpaApplication.inDrive) {
            int userId = SharedPrefHelper.getUserId(SherpaApplication.getAppContext());
            // If user is in drive, post location update to server every 5 minutes.
            if (userId != 0) {
                long curr_time = new Date().getTime() / 1000;
                // After a post at 1000, a fix at 1250 is skipped (250 elapsed) and one at 1301
                // posts (301). The time is recorded even when the device is offline and nothing
                // gets queued.
                if (curr_time - last_sync_time > 60 * 5) {
                    sendLocationUpdate(location);
                    last_sync_time = curr_time;
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    // Update location of user in backend.
    private void sendLocationUpdate(Location location) {
        final Context context = SherpaApplication.getAppContext();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", SharedPrefHelper.getUserId(context));
            // Coordinates go as strings, accuracy, speed and bearing stay numeric, and the
            // timestamp is in seconds.
            json.put("lat", "" + location.getLatitude());
            json.put("lon", "" + location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("speed", location.getSpeed());
            json.put("direction", location.getBearing());
            json.put("timestamp", new Date().getTime() / 1000);
            json.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Both listeners are empty, so the result is ignored, and the queue's policy allows no
        // retries.
        JsonObjectRequestEmptyResponse jsonObjReq = new JsonObjectRequestEmptyResponse(Request.Method.POST,
                "https://location.example/u/location/update/", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Add JsonObject request to the queue.
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            // Runs only when online. An offline update is dropped and not resent later.
            SherpaNetworkManager.getInstance(context).addToRequestQueue(jsonObjReq);
        }
    }

    // Make an empty response acceptable JsonObjectRequest.
    private class JsonObjectRequestEmptyResponse extends JsonRequest<JSONObject> {

        public JsonObjectRequestEmptyResponse(int method, String url, JSONObject jsonRequest,
                                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // A null object gives a null request body. Otherwise the JSON text is sent.
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset named in the response headers, or the protocol charset
                // when none is named.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));

                if (jsonString == null || jsonString.length() == 0){ // important for empty response
                    // new JSONObject("") would throw, so an empty body counts as success with a
                    // null result.
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                } else { // parse data
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } catch (UnsupportedEncodingException e) {
                // Decoding and parsing failures both reach the error listener as a ParseError.
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }
}
