/*
 * Wraps a package-replaced broadcast for the ScheduledTask interface: run has the receiver verify
 * SDK setup with the stored context, and execute finishes the broadcast's PendingResult.
 */
package com.gallevo.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.gallevo.sdk.receiver.GallevoPackageReplacedReceiver;

public class PackageReplacedTask implements ScheduledTask {

    public final Context context;
    public final GallevoPackageReplacedReceiver receiver;
    public final BroadcastReceiver.PendingResult result;

    public PackageReplacedTask(final GallevoPackageReplacedReceiver receiver,
                        final Context context,
                        final BroadcastReceiver.PendingResult result) {
        this.receiver = receiver;
        this.context = context;
        this.result = result;
    }

    @Override public void execute() {
        // A PendingResult may be finished only once; a second call throws IllegalStateException.
        result.finish();
    }

    @Override public void run() {
        receiver.verifySdkSetup(context);
    }
}
