package com.gallevo.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

/**
 * A BroadcastReceiver that receives intents to set up the Gallevo SDK and hands them on to the
 * derived receivers.
 */
public abstract class BaseSetupReceiver extends BroadcastReceiver {

  /**
   * Handles an intent received by the setup receiver.
   * @param context current context.
   * @param intent the intent received by the base receiver.
   * @param isSetup whether the SDK is set up.
   */
  public abstract void dispatchIntent(Context context, Intent intent, boolean isSetup);

  /**
   * Handles an intent received by the setup receiver when no partial trip exists.
   * @param context current context.
   * @param intent the intent received by the base receiver.
   */
  public abstract void handleIntent(Context context, Intent intent);

  public static void dispatchOnReceive(BaseSetupReceiver baseSetupReceiver, Context context, Intent intent) {
    baseSetupReceiver.processIntent(context, intent);
  }

  public static void handleSetupIntent(BaseSetupReceiver baseSetupReceiver, Context context, Intent intent) {
    baseSetupReceiver.setupAndDispatch(context, intent);
  }

  /**
   * On the SDK handler thread, setup counts as complete when an instance with a trip manager
   * exists. On any other thread the service-running flag decides.
   */
  public boolean isSetupComplete(Context context) {
    if (Looper.myLooper() == ZdHandlers.getLooper()) {
      GallevoImpl impl = GallevoImpl.getInstance(context);
      return impl != null && impl.getTripManager() != null;
    } else {
      // If we are not on the handler look at the service running status to determine the same.
      return SdkUtils.tripServiceRunning;
    }
  }

  /**
   * Intents are dropped until the SDK is initialized. With a partial trip, the intent goes to the
   * partial-trip runnables, and the trip service is started first if it is not running. Otherwise
   * setup is posted and handleIntent is called directly, not through the posted runnable.
   */
  public final void processIntent(Context context, Intent intent) {
    final Context appContext = context.getApplicationContext();
    if (!SharedPreferenceStore.getInstance(appContext).isSdkSetupInternally()) {
      // Intents are ignored until the SDK has been set up.
      return;
    }

    SharedPreferenceStore preferenceStore = SharedPreferenceStore.getInstance(context);
    boolean partialTripExists = preferenceStore.isPartialTripExists();

    if (partialTripExists) {
      if (SdkUtils.tripServiceRunning) {
        ZdHandlers.post(appContext, new IntentDispatchTask(this, appContext, intent));
      } else {
        // Start the trip service before handing over the intent.
        SdkUtils.startTripService(appContext, 4);
        ZdHandlers.post(context, new ScheduledIntentDispatchTask(this, appContext, intent));
      }
    } else {
      ZdHandlers.post(context, new SetupRunnable(this, context, appContext));
      handleIntent(appContext, intent);
    }
  }

  /**
   * Order: ensure an instance, refresh alarms, fix partial trips, run the setup callback, then
   * dispatch with the current setup state.
   */
  public final void setupAndDispatch(Context context, final Intent intent) {
    if (GallevoImpl.sInstance == null) {
      SdkUtils.resetManager(context);
    }

    GallevoImpl gallevo = GallevoImpl.getInstance(context);
    gallevo.getSettingsManager().maybeExecuteCompleteSettingsCheck(context, null);
    // Try and fix any partial trips
    PartialTripFixer.fixPartialTrip(context);
    // Run the setup callback
    onSetupComplete(context);
    dispatchIntent(context, intent, isSetupComplete(context));
  }


  /**
   * All received intents are passed through their respective handlers on the handler thread.
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
    // goAsync lets handling continue after onReceive returns. The pending result travels with the
    // task so it can be finished there.
    final PendingResult pendingResult = goAsync();
    final Context appContext = context.getApplicationContext();
    SdkUtils.postDelayedWithDriver(
        appContext,
        new ReceiveIntentTask(this, appContext, intent, pendingResult),
        0L,
        ReceiverHandler.HANDLER);
  }

  public static void finishSetup(BaseSetupReceiver baseSetupReceiver, Context context) {
    baseSetupReceiver.onSetupComplete(context);
  }

  /**
   * Does nothing when no instance exists. Pending events are flushed only when there is no event
   * recorder.
   */
  public final void onSetupComplete(Context context) {
    final GallevoImpl gallevo = GallevoImpl.getInstance(context);
    if (gallevo == null) {
      return;
    }
    gallevo.getSettingsMonitor().startIfEnabled(context);
    if (gallevo.getTripManager() == null) {
      gallevo.startHighPowerReadyForDrive();
    }
    SdkUtils.logPowerSaveMode(context);
  }
}
