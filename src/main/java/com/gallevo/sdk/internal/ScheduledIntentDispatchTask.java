/*
 * Wraps one setup intent as a scheduled task with two separate entry points. run passes the stored
 * receiver, context and intent to BaseSetupReceiver.handleSetupIntent. execute ignores the intent
 * and only checks whether the SDK instance and its trip manager exist, stopping the trip service
 * if either is missing.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

/**
 * {@link ScheduledTask} that hands a setup intent to the {@link BaseSetupReceiver}. If the SDK
 * is not set up, the trip service is stopped.
 */
public class ScheduledIntentDispatchTask implements ScheduledTask {

	public final BaseSetupReceiver receiver;
	public final Context appContext;
	public final Intent intent;

	public ScheduledIntentDispatchTask(BaseSetupReceiver receiver, Context context, Intent intent) {
		this.receiver = receiver;
		this.appContext = context;
		this.intent = intent;
	}

	@Override
	public void run() {
		BaseSetupReceiver.handleSetupIntent(receiver, appContext, intent);
	}

	@Override
	public void execute() {
		GallevoImpl instance = GallevoImpl.getInstance(appContext);

		// Stop the trip service when there is no SDK instance or trip manager.
		if (instance == null || instance.getTripManager() == null) {
			SdkUtils.stopTripService(appContext);
		}
	}
}
