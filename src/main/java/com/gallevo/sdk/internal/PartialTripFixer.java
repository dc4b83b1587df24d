/*
 * Finds a partial trip left in the data store and measures time gaps around it from stored GPS
 * fixes. The static entry point restarts the trip manager in a partial-trip state when the newest
 * partial trip has no trip after it; otherwise it clears the stored partial-trip flag. Instance
 * methods measure gaps up to a fixed end timestamp given at construction.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.Trip;

import java.util.List;

public class PartialTripFixer {
    @NonNull public final Context context;
    @NonNull public final DataStore dataStore;
    @NonNull public final SharedPreferenceStore tripStore;
    @NonNull public final CoroutineConfig settings;
    public final long endTimestamp;

    public PartialTripFixer(Context context,
                     @NonNull DataStore dataStore,
                     @NonNull SharedPreferenceStore tripStore,
                     @NonNull CoroutineConfig settings,
                     long endTimestamp) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        this.dataStore = dataStore;
        this.tripStore = tripStore;
        this.settings = settings;
        this.endTimestamp = endTimestamp;
    }

    /**
     * Does nothing without an instance or while a trip manager exists. A found trip records
     * drive event code 4 if auto-started, otherwise 2.
     */
    public static void fixPartialTrip(Context context) {
        GallevoImpl gallevoImpl = GallevoImpl.getInstance(context);
        if (gallevoImpl == null) {
            return;
        }

        if (gallevoImpl.getTripManager() != null) {
            return;
        }

        // The current time is the upper bound, so any partial trip recorded before now can
        // qualify.
        Trip trip = PartialTripFixer.findLastValidPartialTrip(
                gallevoImpl.getDataStore(),
                TimeProvider.getTimestamp());

        if (trip != null) {
            SdkLogger.logDebug(
                    "PartialTripFixer",
                    "handlePartialTripOnProcessStart",
                    "Partial trip found on external api or baseSetUp receiver call");

            if (trip.isAutoStart()) {
                 gallevoImpl.startTripManager(
                         4,
                         DriveState.PARTIAL_TRIP,
                         null,
                         new ActivityChange(trip.tripStartReason));
            } else {
                gallevoImpl.startTripManager(
                        2,
                        DriveState.PARTIAL_TRIP,
                        null,
                        new ActivityChange(trip.tripStartReason));
            }
        } else {
            gallevoImpl.getSharedPreferences().setPartialTripExists(false);
        }
    }

    public static PartialTrip findLastValidPartialTrip(DataStore datastore, long maxTimestamp) {
        // Fetches at most one partial trip, the newest, stamped before maxTimestamp.
        List<PartialTrip> candidates = datastore.queryDataPoints(PartialTrip.class, 0, maxTimestamp - 1, 1, DataStore.SortOrder.DESC);
        PartialTrip candidate = candidates.isEmpty() ? null : candidates.get(0);
        if (candidate == null) {
            return null;
        } else {
            // If any trip exists from the candidate's time up to now, the partial trip was
            // followed by a later trip and is treated as stale.
            List<Trip> testTrips = datastore.getTrips(candidate.timestamp, TimeProvider.getTimestamp(),1);
            if (!testTrips.isEmpty()) {
                SdkLogger.logDebug("PartialTripFixer",
                        "getLastValidPartialTrip",
                        "Partial trips are old. Ignoring them");
                return null;
            }
        }
        return candidate;
    }

    public static boolean isRecent(PartialTrip partialTrip) {
        // 90 minutes is 5,400,000 ms; a partial trip exactly that old still counts as recent.
        long partialTripCutOff = 90 * 60 * 1000;
        return TimeProvider.getTimestamp() - partialTrip.timestamp <= partialTripCutOff;
    }

    public Long computeTripStartGap(@NonNull PartialTrip partialTrip) {
        if (!partialTrip.isAutoStart()) {
            return -1L;
        }
        // without a moving fix the gap is the full end timestamp
        long gapEnd = 0;
        // Uses fixes from the partial trip's start up to just before endTimestamp.
        List<GPS> samples = dataStore.getGpsPoints(
                partialTrip.timestamp,
                this.endTimestamp - 1,
                -1);
        GPS bestGps = selectGps(samples, false);
        if (bestGps != null) {
            gapEnd = bestGps.timestamp;
        }

        // Example: endTimestamp 50,000 with the last qualifying fix at 42,000 gives 8,000.
        return this.endTimestamp - gapEnd;
    }

    /**
     * Time from the last fix stored since the partial trip started (or from its start, when none
     * was) to endTimestamp.
     */
    public Long computeTrailingGap(@NonNull PartialTrip partialTrip) {
        List<GPS> samples = dataStore.getGpsPoints(partialTrip.timestamp, this.endTimestamp - 1, -1);
        GPS lastGps = selectGps(samples, true);
        // Example: endTimestamp 50,000 and trip start 30,000 with no fixes gives 20,000; with a
        // last fix at 45,000 it gives 5,000.
        return this.endTimestamp - (lastGps != null ? lastGps.timestamp : partialTrip.timestamp);
    }

    /**
     * With pickLastIfOKE set, returns the final list element whatever its speed. Otherwise returns
     * the last element, in list order, whose estimatedSpeed lies between 2.2351999282836914 and
     * 100.0 inclusive. Returns null for an empty list or when nothing qualifies.
     */
    @VisibleForTesting
    public GPS selectGps(List<GPS> candidates, boolean pickLastIfOKE) {
        GPS bestValidLoc = null;
        if (pickLastIfOKE) {
            if (!candidates.isEmpty()) {
                bestValidLoc = candidates.get(candidates.size() - 1);
            }
        } else {
            for (int i = 0; i < candidates.size(); i++) {
                GPS candidate = candidates.get(i);
                if (candidate.estimatedSpeed > 100.0) {
                    continue;
                }
                // A slower fix does not clear an earlier pick, so the last fast-enough fix wins.
                if (candidate.estimatedSpeed >= 2.2351999282836914) {
                    bestValidLoc = candidate;
                }
            }
        }
        return bestValidLoc;
    }
}
