/*
 * Stores a finished drive whose upload failed, so it can be sent again later. Realm keys each row
 * by timeStamp, the moment it was cached, and lookups narrow rows by userId. The record also keeps
 * the credentials, trip times, distance, speed, path and platform for the retry.
 */
package com.calleto.workers.models.trip;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A finished drive whose upload failed, kept until it is sent again. timeStamp (the time of
 * caching) is the key copyToRealmOrUpdate replaces by; queries select by userId.
 */
public class TripCache extends RealmObject {
    /**
     * As the primary key, two caches written with the same timestamp collapse into one row when
     * saved with copyToRealmOrUpdate.
     */
    @PrimaryKey
    private long timeStamp;
    private int userId;
    /**
     * Stored with the trip so the row carries the credentials it was recorded under.
     */
    private String apiKey;
    private long startTime;
    private long endTime;
    private double distanceCovered;
    private double averageSpeed;
    private String path;
    private String platform;

    /**
     * On a managed Realm object, the field values come through these accessors, so code should
     * read and write through them rather than the fields.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getDistanceCovered() {
        return distanceCovered;
    }

    public void setDistanceCovered(double distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Leaves out apiKey, path, platform and averageSpeed, so logging it never prints the
        // stored key.
        return "TripCache{timeStamp=" + timeStamp + ", userId=" + userId
                + ", startTime=" + startTime + ", endTime=" + endTime
                + ", distanceCovered=" + distanceCovered + '}';
    }
}
