/*
 * Builds a JSON payload from a finished trip's stored DVP feature string, its first and last GPS
 * fixes, and driver and build details. It posts the payload to the backend classification endpoint
 * through the SDK's HTTP provider and returns the parsed JSON reply. A non-200 status yields null,
 * while JSON errors and missing start or end locations surface as IllegalArgumentException.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripAdditionalInfo;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DvpPredictionFetcher {

    public JSONObject fetchDvpPrediction(Context context, DataStore dataStore,
                                         Trip trip) {
        SharedPreferenceStore preferences = SharedPreferenceStore.getInstance
                (context);

        // Reads at most one TripAdditionalInfo row in the trip's time range; an empty result makes
        // get(0) throw IndexOutOfBoundsException, which the catch below does not handle.
        ArrayList<TripAdditionalInfo> tripAdditionalInfoArrayList = dataStore
                .getDataPoints(TripAdditionalInfo.class, trip.timestamp, trip.timestampEnd, 1);

        try {
            JSONObject dvpFeatures = new JSONObject(tripAdditionalInfoArrayList.get(0)
                    .tripFeaturesForDvp);

            JSONObject location_start = buildLocationJson(dataStore, trip, DataStore
                    .SortOrder.ASC);
            JSONObject location_end = buildLocationJson(dataStore, trip, DataStore.SortOrder
                    .DESC);
            // buildLocationJson returns an empty object when its query finds no GPS point in the
            // trip's range, so failing either check means no stored fix was found.
            if (location_start.length() == 0 || location_end.length() == 0) {
                throw new IllegalArgumentException("Empty location points were found");
            }

            JSONObject payload = new JSONObject();
            payload.put("dvp_version", cdetectorlibJNI.s609cb12());
            payload.put("driver_id", preferences.getDriverId());
            payload.put("user_id", preferences.getConfiguration().getDriverId());
            payload.put("device_type", trip.deviceType);
            payload.put("timestamp", trip.timestamp);
            payload.put("timestamp_end", trip.timestampEnd);
            payload.put("dvp_features", dvpFeatures);
            payload.put("sdk_build_number", trip.buildNumber);
            payload.put("start_location", location_start);
            payload.put("end_location", location_end);

            String sdkKey = preferences.getConfiguration().getSdkKey();
            String url = "https://sdk-backend-api.vendor.example/sdk/v1/dvp_classify?sdkkey="
                    + sdkKey;
            // The cast throws ClassCastException if the installed provider is not the default
            // implementation; the SDK key goes both in the query string and as the last argument.
            HttpResponse response = ((SdkHttpFunctions.DefaultHttpFunctionProvider) SdkHttpFunctions.provider)
                    .httpPost("dvpFeatureGeneration", context, url, payload, sdkKey);

            // Any status other than 200, including other 2xx codes, is logged and returned as
            // null, so callers must handle a null result.
            if (response.statusCode != 200) {
                SdkLogger.logDebug("DvpPredictionFetcher", "getDvpPredictionResponse",
                        "HTTP Response: " + response.statusCode);
                return null;
            }

            JSONObject responseJson = new JSONObject(new String(response.body,
                    Charset.forName("UTF-8")));
            return responseJson;

        } catch (JSONException e) {
            // A JSONException from the feature string, the location objects, the payload or the
            // reply is passed to ErrorLogger and rethrown as an unchecked
            // IllegalArgumentException.
            ErrorLogger.reportError(e);
            throw new IllegalArgumentException("Error parsing or adding values " +
                    "to payload");
        }
    }

    public final JSONObject buildLocationJson(DataStore dataStore, Trip trip, DataStore.SortOrder
            sortOrder) throws JSONException {
        JSONObject location_first = new JSONObject();
        List<GPS> firstGpsPoint = dataStore.queryDataPoints(GPS.class, trip.timestamp, trip
                .timestampEnd, 1, sortOrder);
        if (!firstGpsPoint.isEmpty()) {
            location_first.put("latitude", firstGpsPoint.get(0).latitude);
            location_first.put("longitude", firstGpsPoint.get(0).longitude);
        }
        return location_first;
    }
}
