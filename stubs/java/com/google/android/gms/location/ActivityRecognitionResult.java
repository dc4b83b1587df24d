// Stand-in for Google Play services activity recognition: the activities recognised at one time,
// carried (under EXTRA_RESULT) in the intent sent to the PendingIntent given to
// ActivityRecognitionApi.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Parcelable {
    public static final String EXTRA_RESULT = "com.google.android.gms.location.ActivityRecognitionResult";

    private final List<DetectedActivity> probableActivities;
    private final long time;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time) {
        // Nothing is checked here, where the library rejects a null or empty list.
        this.probableActivities = probableActivities;
        this.time = time;
    }

    /**
     * @return the result the intent carries, or null.
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return intent == null ? null : intent.<ActivityRecognitionResult>getParcelableExtra(EXTRA_RESULT);
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity activity : probableActivities) {
            if (best == null || activity.getConfidence() > best.getConfidence()) {
                best = activity;
            }
        }
        // An empty list gives UNKNOWN at confidence 100; the library's result always holds at
        // least one activity and returns the first by confidence.
        return best != null ? best : new DetectedActivity(DetectedActivity.UNKNOWN, 100);
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(probableActivities);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<ActivityRecognitionResult> CREATOR =
            new Parcelable.Creator<ActivityRecognitionResult>() {
                @Override
                public ActivityRecognitionResult createFromParcel(Parcel source) {
                    List<DetectedActivity> activities = new ArrayList<>();
                    source.readTypedList(activities, DetectedActivity.CREATOR);
                    return new ActivityRecognitionResult(activities, source.readLong());
                }

                @Override
                public ActivityRecognitionResult[] newArray(int size) {
                    return new ActivityRecognitionResult[size];
                }
            };
}
