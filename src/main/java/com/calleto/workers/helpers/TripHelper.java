/*
 * Loads, saves and deletes the TripCache record for a user in Realm, using the Realm instance that
 * SherpaApplication returns, and logs each step.
 */
package com.calleto.workers.helpers;

import android.util.Log;

import com.calleto.workers.SherpaApplication;
import com.calleto.workers.models.trip.TripCache;

import io.realm.Realm;

public class TripHelper {

    public static TripCache loadTripCache(int userId) {
    	Realm realm = SherpaApplication.getRealmConfig();
        // findFirst returns null when no trip is cached for this user.
        TripCache trip = realm.where(TripCache.class).equalTo("userId", userId).findFirst();
        Log.d("TripHelper", "Trip local = " + trip);
        return trip;
    }

    public static void saveTripCache(TripCache trip) {
    	Realm realm = SherpaApplication.getRealmConfig();
        realm.beginTransaction();
        // Inserts or replaces the trip by primary key, inside the transaction.
        realm.copyToRealmOrUpdate(trip);
        realm.commitTransaction();
        Log.d("TripHelper", "Trip saved local user" + trip);
    }

    public static void removeTripCache(TripCache trip) {
        Realm realm = SherpaApplication.getRealmConfig();
        realm.beginTransaction();
        // trip must be a managed object, such as one returned by loadTripCache.
        trip.deleteFromRealm();
        realm.commitTransaction();
        Log.d("TripHelper", "Trip removed local");
    }
}
