package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.Motion;

public class MotionDispatchTask implements Runnable {
    public final MotionManager.MotionPublisher publisher;
    public final Motion motion;

    public MotionDispatchTask(MotionManager.MotionPublisher publisher, Motion motion) {
        this.publisher = publisher;
        this.motion = motion;
    }

    @Override
    public void run() {
        // The listener must be a MotionProcessor; any other listener type throws
        // ClassCastException.
        MotionManager.Listener listener = MotionManager.getListener(publisher.manager);
        ((MotionProcessor) listener).onMotion(this.motion);
    }
}
