// Stand-in for Google Play services activity recognition: the activities recognised at one time,
// carried in the intent sent to the PendingIntent given to ActivityRecognitionApi.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Parcelable {
    static final String EXTRA_RESULT = "com.google.android.gms.location.ActivityRecognitionResult";

    private final List<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time,
                                     long elapsedRealtimeMillis) {
        this.probableActivities = probableActivities;
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? intent.<ActivityRecognitionResult>getParcelableExtra(EXTRA_RESULT) : null;
    }

    /** Puts this result into an intent, the form in which extractResult finds it. */
    public Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA_RESULT, this);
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
        return best != null ? best : new DetectedActivity(DetectedActivity.UNKNOWN, 100);
    }

    public int getActivityConfidence(int activityType) {
        for (DetectedActivity activity : probableActivities) {
            if (activity.getType() == activityType) {
                return activity.getConfidence();
            }
        }
        return 0;
    }

    public long getTime() {
        return time;
    }

    public long getElapsedRealtimeMillis() {
        return elapsedRealtimeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(probableActivities);
        dest.writeLong(time);
        dest.writeLong(elapsedRealtimeMillis);
    }

    public static final Parcelable.Creator<ActivityRecognitionResult> CREATOR =
            new Parcelable.Creator<ActivityRecognitionResult>() {
                @Override
                public ActivityRecognitionResult createFromParcel(Parcel source) {
                    List<DetectedActivity> activities = new ArrayList<>();
                    source.readTypedList(activities, DetectedActivity.CREATOR);
                    return new ActivityRecognitionResult(activities, source.readLong(), source.readLong());
                }

                @Override
                public ActivityRecognitionResult[] newArray(int size) {
                    return new ActivityRecognitionResult[size];
                }
            };
}
