/*
 * Maps each GallevoWorker.WorkRequest ordinal to a switch case number: SUCCESS 1, FAILURE 2, RETRY
 * 3, and any other constant 0.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.services.GallevoWorker;

// Switch-case indices for GallevoWorker.WorkRequest values.
public final class WorkerResultMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[GallevoWorker.WorkRequest.values().length];

    static {
        $EnumSwitchMapping$0[GallevoWorker.WorkRequest.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$0[GallevoWorker.WorkRequest.FAILURE.ordinal()] = 2;
        $EnumSwitchMapping$0[GallevoWorker.WorkRequest.RETRY.ordinal()] = 3;
    }
}
