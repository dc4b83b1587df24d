/*
 * Delivers one Motion to the listener held by the publisher's MotionManager, so the callback runs
 * on whatever thread executes this task.
 */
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
        MotionManager.MotionListener listener = MotionManager.getListener(publisher.manager);
        listener.onMotion(this.motion);
    }
}
