package com.gallevo.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;

import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PhoneScreenTap;

/**
 * Detects when the phone screen is being used while driving and stores phone tap events.
 */
public class PhoneScreenTapDetector extends TripDataHandler {
    /**
     * Static, so once set to true every instance skips the overlay permission checks.
     */
    public static boolean permissionGranted = false;
    // The estimated speed is recorded from the last gps that updates us with the speed
    public double lastSpeed = -1;
    /**
     * Start location follows every fix until a tap session opens; end location follows every fix.
     */
    public TripEndpoints locationTracker = new TripEndpoints();

    public Long firstTapTime, lastTapTime;
    public Long lowSpeedSince;

    // Location of the last screen tap
    public GPS tapLocation;

    public PhoneScreenTapDetector(DataStore dataStore, long tripStartTimestamp, boolean isProd) {
        super(dataStore, tripStartTimestamp, isProd);
    }

    public static boolean isSupportedOnDevice(Context context) {
        if (permissionGranted) {
            return true;
        }
        // From API 23 on, drawing overlays needs an explicit grant by the user; until then
        // the feature stays disabled.
        if (AndroidCompat.isAtLeastMarshmallow()) {
            if (!Settings.canDrawOverlays(context)) {
                SdkLogger.logDebug("PhoneScreenTapDetector", "isSupportedOnDevice", "No permission to draw overlay on device above API 22");
                return false;
            }
        } else {
            if (!AndroidCompat.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                SdkLogger.logDebug("PhoneScreenTapDetector", "isSupportedOnDevice", "No permission to draw overlay on device below API 23");
                return false;
            }
        }
        return true;
    }

    /**
     * Called when the phone screen has been tapped.
     */
    public void onPhoneTap(PhoneScreenTap sdkOverlayEvent) {
        // An expired session is closed first, so this tap can open a new one.
        if (firstTapTime != null && isSessionStale(sdkOverlayEvent.timestamp)) {
            endTapSession(lastTapTime);
        }

        // Proceed only while moving faster than 5 m/s or once a low speed period has started
        if (lastSpeed > 5 || lowSpeedSince != null) {
            if (firstTapTime == null) {
                // With the speed gate above, a tap while slow and with no low-speed period running
                // is ignored. Before the first fix lastSpeed is -1, so no taps count.
                firstTapTime = sdkOverlayEvent.timestamp;
            }
            lastTapTime = sdkOverlayEvent.timestamp;
            tapLocation = locationTracker.endLocation;
        }
    }

    @Override
    public void onMotion(Motion motion) {
        if (firstTapTime != null && isSessionStale(motion.timestamp)) {
            endTapSession(lastTapTime);
        }
    }

    @Override
    public void onTick(long timeInMillis) {
        // Closes any open session; the end is capped at the last tap time.
        if (firstTapTime != null && timeInMillis >= firstTapTime) {
            endTapSession(timeInMillis > lastTapTime ? lastTapTime : timeInMillis);
        }
    }

    public final boolean isSessionStale(long newTimestamp) {
        // Stale when more than 10 s have passed since the last tap, or more than 15 s at low
        // speed. Example: last tap at 20000 and a new timestamp of 30001 is stale.
        return lastTapTime != null && ((newTimestamp - lastTapTime > 10000)
                || (lowSpeedSince != null && newTimestamp - lowSpeedSince > 15000L));
    }


    /**
     * Calculates and emits the phone tap event after a particular session ends - Expiring of the inactive session and trip end.
     *
     * @param sessionEndTime the end time w.r.t the place the session ends.
     */
    public final void endTapSession(long sessionEndTime) {
        // A session never extends past the start of low speed. Example: first tap 1000, low speed
        // since 5000, end 8000 gives end 5000, lasting 4000 ms, so it is kept.
        if (lowSpeedSince != null) {
            sessionEndTime = Math.min(lowSpeedSince, sessionEndTime);
        }

        // Ignore sessions shorter than 3 seconds
        if ((sessionEndTime - firstTapTime) >= 3000) {
            // Both start location and tap location must be set here; tapLocation is assigned
            // together with firstTapTime.
            storeEvent(new Event(EventType.PhoneTap, "sdk_phone_tap_v1", firstTapTime, sessionEndTime, prod, 0,
                    null, locationTracker.startLocation.latitude, locationTracker.startLocation.longitude,
                    tapLocation.latitude, tapLocation.longitude));
        }
        // All three are cleared so the next tap opens a fresh session.
        firstTapTime = null;
        lastTapTime = null;
        lowSpeedSince = null;
    }

    @Override
    public void onGps(GPS gps) {
        if (firstTapTime == null) {
            locationTracker.setStartLocation(gps);
        }
        if (firstTapTime != null) {
            // A fix below 5 m/s starts the low-speed timer only once; any faster fix clears it.
            if (gps.estimatedSpeed < 5) {
                if (lowSpeedSince == null) {
                    lowSpeedSince = gps.timestamp;
                }
            } else {
                lowSpeedSince = null;
            }
            if (isSessionStale(gps.timestamp)) {
                endTapSession(lastTapTime);
            }
        }
        // Updated after the session checks, so the next tap is gated on this fix.
        lastSpeed = gps.estimatedSpeed;
        this.locationTracker.setEndLocation(gps);
    }
}
