/*
 * A Gson model of an app-update check response. Each field maps to a snake_case JSON key through
 * SerializedName, and Expose marks it for Gson configurations that include only exposed fields.
 * The accessors read and write plain fields. toString prints each field after a newline for
 * logging.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUpdateResult {

    /**
     * Primitive fields fall back to defaults when a key is missing. An absent
     * force_upgrade_android reads as false, and an absent android_version reads as 0.
     */
    @SerializedName("force_upgrade_android")
    @Expose
    private boolean forceUpgradeAndroid;
    @SerializedName("force_upgrade_ios")
    @Expose
    private boolean forceUpgradeIos;
    @SerializedName("android_version")
    @Expose
    private int androidVersion;
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * ios_version is parsed as a float, while android_version is an int.
     */
    @SerializedName("ios_version")
    @Expose
    private float iosVersion;

    @Override
    public String toString() {
        return "AppUpdateResult{" +
            "forceUpgradeAndroid=" + forceUpgradeAndroid +
            "\n, forceUpgradeIos=" + forceUpgradeIos +
            "\n, androidVersion=" + androidVersion +
            "\n, id=" + id +
            "\n, iosVersion=" + iosVersion +
            '}';
    }

    public boolean isForceUpgradeAndroid() {
        return forceUpgradeAndroid;
    }

    public void setForceUpgradeAndroid(boolean forceUpgradeAndroid) {
        this.forceUpgradeAndroid = forceUpgradeAndroid;
    }

    public boolean isForceUpgradeIos() {
        return forceUpgradeIos;
    }

    public void setForceUpgradeIos(boolean forceUpgradeIos) {
        this.forceUpgradeIos = forceUpgradeIos;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(int androidVersion) {
        this.androidVersion = androidVersion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getIosVersion() {
        return iosVersion;
    }

    public void setIosVersion(float iosVersion) {
        this.iosVersion = iosVersion;
    }
}
