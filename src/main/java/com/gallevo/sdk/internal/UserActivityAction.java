package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.receiver.UserActivityReceiver;

/**
 * execute stops the trip service when there is no instance or no trip manager. run hands the
 * activity decision back to the receiver.
 */
public class UserActivityAction implements ScheduledTask {

    /**
     * Intent receiver that is being used.
     */
    public final UserActivityReceiver receiver;

    /**
     * References the application context
     */
    public final Context appContext;

    /**
     * Activity decision handed back to the receiver.
     */
    public final UserActivityReceiver.ActivityDecision activityListener;

    /**
     * Constructor
     */
    public UserActivityAction(UserActivityReceiver receiver, Context context,
                              UserActivityReceiver.ActivityDecision activityListener) {
        this.receiver = receiver;
        this.appContext = context;
        this.activityListener = activityListener;
    }

    @Override
    public void execute() {
        GallevoImpl instance = GallevoImpl
                .getInstance(this.appContext);
        // If both the instance and its trip manager exist, execute does nothing.
        if(instance == null || instance.getTripManager() == null) {
            SdkUtils.stopTripService(appContext);
        }
    }

    @Override
    public void run() {
        // Passes the receiver, context and decision exactly as given to the constructor.
        UserActivityReceiver.dispatchActivityDecision(receiver, appContext, activityListener);
    }
}
