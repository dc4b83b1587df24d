/*
 * Requests posted speed limits for a trip. It builds a JSON body with the trip start time, the
 * driver id, the speed-limit query points computed from the compressed trail, and the trail
 * itself, then posts it up to three times. It returns the raw response bytes on 200 and an empty
 * array on 204. It returns null when every attempt fails, when the job is cancelled, or when the
 * body cannot be built.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripTrail;

import java.util.List;

import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedLimitFetcher {
    public byte[] fetchSpeedLimits(DataStore dataStore, Trip trip, Context context, List<TripTrail> compressedTrail, Job parentJob) {
        SharedPreferenceStore sharedPreferenceStore = SharedPreferenceStore.getInstance(context);
        String sdkKey = sharedPreferenceStore.getConfiguration().getSdkKey();
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("timestamp", trip.timestamp);
            requestBody.put("driver_id", sharedPreferenceStore.getDriverId());
            List<SpeedLimitSample> speedLimitQueryPoints = TripUtil.computeSpeedLimitQueryPoints(dataStore, trip.timestamp, trip.timestampEnd, compressedTrail);
            JSONArray speedLimitSamples = new JSONArray();
            for (SpeedLimitSample speedLimitQueryPoint : speedLimitQueryPoints) {
                speedLimitSamples.put(speedLimitQueryPoint.toJson());
            }
            requestBody.put("speed_limit_query_points", speedLimitSamples);
            JSONArray trailSamples = new JSONArray();
            for (TripTrail trailPoint : compressedTrail) {
                trailSamples.put(trailPoint.toJson());
            }
            requestBody.put("trail", trailSamples);
            // The job is checked before every attempt, so cancelling it stops further retries but
            // not a request already in flight.
            for (int i = 0; i < 3; i++) {
                if (parentJob.isCancelled()) {
                    return null;
                }
                HttpResponse httpResponse = ((SdkHttpFunctions.DefaultHttpFunctionProvider) SdkHttpFunctions.provider).httpPost("speedLimit", context, "https://sdk-api.speedlimits.example/v2/posted_speed_limit", requestBody, sdkKey);
                // Any status other than 200 or 204 falls through to the next attempt, which sends
                // the same body.
                if (httpResponse.statusCode == 200) {
                    return httpResponse.body;
                }
                // An empty array marks a response with no content, so a caller can tell it apart
                // from failure, which returns null.
                if (httpResponse.statusCode == 204) {
                    return new byte[0];
                }
            }
        } catch (JSONException exception) {
            SdkLogger.logError("SpeedLimitFetcher", "getSpeedLimits", MessageUtils.appendExceptionMessage(exception, MessageUtils.newStringBuilder("getSpeedLimit error:")));
        }
        return null;
    }
}
