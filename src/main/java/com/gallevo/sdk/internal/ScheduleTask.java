/*
 * Registers a periodic job type with the PreferentialJobScheduler, unless that type is already in
 * its scheduledJobTypes. For recurring jobs it schedules two works. The main tag runs under the
 * unmetered constraints. The required tag runs at twice the interval under the required
 * constraints. A job counts as recurring when is_recurring_key is true or absent.
 */
package com.gallevo.sdk.internal;

import androidx.work.Data;

public class ScheduleTask implements Runnable {
    public final PreferentialJobScheduler scheduler;
    public final PreferentialJobScheduler.JobType description;
    public final Data data;

    public ScheduleTask(PreferentialJobScheduler scheduler,
                        PreferentialJobScheduler.JobType description,
                        Data data) {
        this.scheduler = scheduler;
        this.description = description;
        this.data = data;
    }

    @Override
    public void run() {
        if (scheduler.scheduledJobTypes.contains(description)) {
            return;
        }
        boolean isRecurring = data.getBoolean("is_recurring_key", true);
        // When the data marks the job as not recurring, run does nothing further.
        if (isRecurring) {
            // Both calls pass the same data and true. The required copy doubles the interval, so
            // 900 s becomes 1800 s.
            scheduler.scheduleWork(this.description.getTag(),
                                   this.description.intervalSeconds,
                                   this.description.unmeteredConstraints,
                                   this.data,
                                   true);

            // Schedule required work
            scheduler.scheduleWork(
                    this.description.getRequiredTag(),
                    this.description.intervalSeconds * 2,
                    this.description.requiredConstraints,
                    this.data,
                    true);
        }
    }
}
