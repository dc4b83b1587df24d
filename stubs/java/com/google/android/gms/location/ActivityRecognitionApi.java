// Stand-in for Google Play services activity recognition. This host has no motion classifier:
// a request is only kept, and results reach the PendingIntent when something sends an
// ActivityRecognitionResult to it (see ActivityRecognitionResult.putInto).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashSet;
import java.util.Set;

public class ActivityRecognitionApi {
    private final Set<PendingIntent> requests = new LinkedHashSet<>();

    public synchronized PendingResult<Status> requestActivityUpdates(GoogleApiClient client,
                                                                     long detectionIntervalMillis,
                                                                     PendingIntent callbackIntent) {
        // The interval and client are ignored; Play services takes the interval as the wanted time
        // between updates.
        requests.add(callbackIntent);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeActivityUpdates(GoogleApiClient client,
                                                                    PendingIntent callbackIntent) {
        requests.remove(callbackIntent);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
