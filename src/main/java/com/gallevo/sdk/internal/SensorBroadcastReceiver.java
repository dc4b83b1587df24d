/*
 * Local broadcast receiver that feeds sensor samples and trip events into a TripManager.
 * registerReceiver subscribes it to six actions and marks it as registered, and handleIntent then
 * routes each intent by its action. GPS, Motion and RecognizedActivity samples first set the
 * TimeProvider timestamp override to the sample's own time, then go to the matching process
 * method. Accidents go to processAccident together with their trip start, and a drive detection
 * mode is passed straight on. Near accidents never reach the TripManager: a high-confidence one is
 * only logged and recorded.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.RecognizedActivity;

public class SensorBroadcastReceiver extends ToggleableReceiver {
  public TripManager dataListener;

  public SensorBroadcastReceiver(TripManager dataListener) {
    this.dataListener = dataListener;
  }

  @Override
  public void handleIntent(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals("com.gallevo.sdk.GPS")) {
      // A sample missing from the extra is ignored, leaving the timestamp override unchanged.
      GPS point = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      if (point != null) {
        TimeProvider.setTimestampOverride(point.timestamp);
        dataListener.processGps(point);
      }
    } else if (action.equals("com.gallevo.sdk.Motion")) {
      Motion point = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      if (point != null) {
        TimeProvider.setTimestampOverride(point.timestamp);
        dataListener.processMotion(point);
      }
    } else if (action.equals("com.gallevo.sdk.RecognizedActivity")) {
      RecognizedActivity point =  intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      if (point != null) {
        TimeProvider.setTimestampOverride(point.timestamp);
        dataListener.processRecognizedActivity(point);
      }
    } else if (action.equals(EventDetectorManager.eventTypeName(EventType.Accident))) {
      Event accidentEvent = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      // -1 stands for a missing trip-start extra; the event is used only when both the event and a
      // trip start are present.
      long tripStartTS = intent.getLongExtra("EventTripStartTimestamp", -1);
      if (accidentEvent != null && tripStartTS != -1) {
        dataListener.processAccident(accidentEvent, tripStartTS);
      }
    } else if (action.equals(EventDetectorManager.eventTypeName(EventType.NearAccident))) {
      Event nearAccidentEvent = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
      long tripStartTS = intent.getLongExtra("EventTripStartTimestamp", -1);
      if (nearAccidentEvent != null && tripStartTS != -1) {
        // A high-confidence near accident is logged with its latency, which is the current time
        // minus the event time (now 10500 and event 10000 give 500). The current time is then
        // stored as the debug timestamp; other near accidents leave no trace.
        SharedPreferenceStore preferences = SharedPreferenceStore.getInstance(dataListener.appContext);
        if (EventManagerUtil.isHighConfidenceNearAccident(nearAccidentEvent)) {
          SdkLogger.logDebug("TripManager", "processNearAccident", "High impulse near accident occurred at %d with latency: %d",
                  nearAccidentEvent.timestamp, TimeProvider.getTimestamp() - nearAccidentEvent.timestamp);
          preferences.setDebugTimestamp(TimeProvider.getTimestamp());
        }
      }
    } else if (action.equals("com.gallevo.sdk.DriveDetectionMode")){
      // The mode is forwarded as it is, so null is passed on when the extra is absent.
      GallevoDriveDetectionMode driveDetectionMode = (GallevoDriveDetectionMode) intent.getSerializableExtra(
              "DRIVE_DETECTION_MODE_EXTRA_KEY"
      );
      dataListener.setDriveDetectionMode(driveDetectionMode);
    }

  }

  public void registerReceiver(SdkLocalBroadcastManager broadcastManager) {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.gallevo.sdk.GPS");
    filter.addAction("com.gallevo.sdk.Motion");
    filter.addAction(EventDetectorManager.eventTypeName(EventType.Accident));
    filter.addAction(EventDetectorManager.eventTypeName(EventType.NearAccident));
    filter.addAction("com.gallevo.sdk.RecognizedActivity");
    filter.addAction("com.gallevo.sdk.DriveDetectionMode");
    registered = true;
    broadcastManager.registerReceiver(SensorBroadcastReceiver.this, filter);
  }
}
