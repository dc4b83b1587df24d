/*
 * Runnable that re-registers the upload callback with the SDK's scheduler; it returns without
 * doing anything when no GallevoImpl instance is available for the context.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

public class SchedulerRefreshTask implements Runnable {
	public final Context context;

	public SchedulerRefreshTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		GallevoImpl gallevoImpl = GallevoImpl.getInstance(context);
		if (gallevoImpl == null) { return; }
		SdkUtils.registerUploadCallback(context,gallevoImpl.getScheduler());
	}
}
