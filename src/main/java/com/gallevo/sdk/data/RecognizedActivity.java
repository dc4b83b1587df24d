/*
 * Turns an activity recognition result into one compact text and reads values back from it.
 * fromActivityRecognitionResult writes the pairs in the order the result lists them and stamps the
 * receive time from TimeProvider. The getters split the text again on every call; no parse is
 * cached.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;
import com.gallevo.sdk.internal.TimeProvider;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * One activity recognition result. The probable activities are kept in activity as
 * "type:confidence" pairs joined by commas, most probable first, with DetectedActivity types:
 * "0:80,3:20" is in vehicle at 80 and still at 20. So the result survives storage, parcelling
 * and the preferences, which all keep only this text and the two timestamps.
 */
public class RecognizedActivity extends DataPoint {

    public String activity;
    /**
     * When the recognition result was made; timestamp is when it was received.
     */
    public long generatedAtTimestamp;

    public static RecognizedActivity fromActivityRecognitionResult(ActivityRecognitionResult result) {
        StringBuilder text = new StringBuilder();
        for (DetectedActivity detected : result.getProbableActivities()) {
            // A comma goes only between pairs, so a single activity gives "3:100" with no trailing
            // comma.
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(detected.getType()).append(':').append(detected.getConfidence());
        }
        RecognizedActivity recognizedActivity = new RecognizedActivity();
        recognizedActivity.activity = text.toString();
        recognizedActivity.generatedAtTimestamp = result.getTime();
        recognizedActivity.timestamp = TimeProvider.getTimestamp();
        return recognizedActivity;
    }

    /**
     * The first pair of activity; UNKNOWN at confidence 0 when there is none.
     */
    public DetectedActivity getMostProbableActivity() {
        if (activity != null && !activity.isEmpty()) {
            // Only the first pair is parsed: "0:80,3:20" gives type 0 at confidence 80. An empty
            // string takes the UNKNOWN branch instead of failing in parseInt.
            String[] pair = activity.split(",")[0].split(":");
            return new DetectedActivity(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
        }
        return new DetectedActivity(DetectedActivity.UNKNOWN, 0);
    }

    /**
     * -1 when the result holds no in-vehicle activity.
     */
    public int getInVehicleConfidence() {
        return getConfidence(DetectedActivity.IN_VEHICLE);
    }

    /**
     * -1 when the result holds no tilting activity.
     */
    public int getTiltingConfidence() {
        return getConfidence(DetectedActivity.TILTING);
    }

    private int getConfidence(int type) {
        if (activity != null && !activity.isEmpty()) {
            // Example: for "0:80,3:20" and type 3, the loop skips the first pair and returns 20.
            // The first matching pair always wins.
            for (String entry : activity.split(",")) {
                String[] pair = entry.split(":");
                if (Integer.parseInt(pair[0]) == type) {
                    return Integer.parseInt(pair[1]);
                }
            }
        }
        // -1 rather than 0, so an absent activity can be told apart from one reported at
        // confidence 0.
        return -1;
    }

    @Override
    public int uploadSizeBytes() {
        // Fixed size of this class: 16 bytes, plus the activity text.
        return 16 + Uploads.length(activity);
    }
}
