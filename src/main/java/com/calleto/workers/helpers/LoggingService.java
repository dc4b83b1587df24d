package com.calleto.workers.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calleto.workers.models.SherpaLog;

/**
 * Receiver that creates a heartbeat log each time it is triggered.
 */

public class LoggingService extends BroadcastReceiver {
    /**
     * Every broadcast that reaches this receiver adds one heartbeat log entry. The intent contents
     * are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Create Heartbeat
        SherpaLog.create(SherpaLog.EVENT_HEARTBEAT);
    }
}
