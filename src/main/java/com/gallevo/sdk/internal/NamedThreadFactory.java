/*
 * Thread factory that names threads with a fixed prefix and a counter starting at 1, giving names
 * such as "io-1", "io-2".
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    public final AtomicInteger threadCount = new AtomicInteger(1);

    public final String namePrefix;

    public NamedThreadFactory(@NonNull String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(@Nullable Runnable r) {
        // getAndIncrement keeps numbers distinct even when threads are created concurrently.
        return new Thread(r, namePrefix + "-" + threadCount.getAndIncrement());
    }
}
