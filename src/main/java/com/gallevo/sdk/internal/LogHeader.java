/*
 * Identity header for SDK logs holding the SDK build, OS level, device, installation, package, app
 * version and optional application, user and driver ids. A header is built from the running
 * device, copied with new application and user ids, or parsed back from JSON. writeJson emits it
 * as a single JSON line, and the JSON constructor reads the same keys, so a written header can be
 * read back.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class LogHeader {
    @Nullable
    public final String applicationId;
    public final String appVersion;
    public final String buildVersion;
    public final String deviceType;
    public final String deviceVersion;
    @Nullable
    public final String driverId;
    public final String installationId;
    public final String packageName;
    @Nullable
    public final String userId;

    /**
     * Maps header fields to their JSON keys; reading and writing both go through these names.
     */
    enum LogHeaderKey {
        BUILD_VERSION("build_version"),
        DEVICE_VERSION("device_version"),
        DEVICE_TYPE("device_type"),
        INSTALLATION_ID("installation_id"),
        PACKAGE_NAME("package_name"),
        APPLICATION_ID("application_id"),
        UPLOADED_BY("uploaded_by"),
        DRIVER_ID("driver_id"),
        LEVEL("level"),
        FILE_START_TIMESTAMP("timestamp"),
        FILE_END_TIMESTAMP("timestamp_end"),
        APP_VERSION("app_version"),
        LOG_VERSION("log_version"),
        USER_ID("user_id");

        public final String key;

        LogHeaderKey(String key2) {
            this.key = key2;
        }
    }

    @Nullable
    public static LogHeader fromJson(String json) throws JSONException {
        if (json.length() > 0) {
            return new LogHeader(new JSONObject(json));
        }
        return null;
    }

    public LogHeader(Context context) {
        this.buildVersion = "android-5.10.0";
        this.deviceVersion = Integer.toString(Build.VERSION.SDK_INT);
        this.deviceType = Build.MANUFACTURER + "-" + Build.MODEL;
        this.installationId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        this.packageName = context.getPackageName();
        SharedPreferenceStore preferences = SharedPreferenceStore.getInstance(context);
        // Application and user ids are filled in only when the SDK was set up internally, with
        // userId taken from the configuration's driver id. driverId below is read from preferences
        // in both cases.
        if (preferences.isSdkSetupInternally()) {
            this.applicationId = preferences.getApplicationId();
            this.userId = preferences.getConfiguration().getDriverId();
        } else {
            this.applicationId = null;
            this.userId = null;
        }
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(this.packageName, 0);
            // Joins version name and code: name "2.1" with code 7 gives "2.1_7". An unknown
            // package leaves the version empty.
            version = pInfo.versionName + "_" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.appVersion = version;
        this.driverId = preferences.getDriverId();
    }

    /**
     * Keeps every device and app field of the given header, and its driver id, replacing only the
     * application and user ids, which may be null.
     */
    public LogHeader(LogHeader header, String applicationId, String userId) {
        this.buildVersion = header.buildVersion;
        this.deviceVersion = header.deviceVersion;
        this.deviceType = header.deviceType;
        this.installationId = header.installationId;
        this.packageName = header.packageName;
        this.appVersion = header.appVersion;
        this.applicationId = applicationId;
        this.userId = userId;
        this.driverId = header.driverId;
    }

    public LogHeader(JSONObject json) throws JSONException {
        // The five device fields are required, and getString throws JSONException if any is
        // missing. The rest are optional, and optString returns an empty string for a missing key.
        this.buildVersion = json.getString(LogHeaderKey.BUILD_VERSION.key);
        this.deviceVersion = json.getString(LogHeaderKey.DEVICE_VERSION.key);
        this.deviceType = json.getString(LogHeaderKey.DEVICE_TYPE.key);
        this.installationId = json.getString(LogHeaderKey.INSTALLATION_ID.key);
        this.packageName = json.getString(LogHeaderKey.PACKAGE_NAME.key);
        // appVersion stays empty when it is absent, whereas each of the three ids is turned into
        // null.
        this.appVersion = json.optString(LogHeaderKey.APP_VERSION.key);
        this.applicationId = emptyToNull(json.optString(LogHeaderKey.APPLICATION_ID.key));
        this.userId = emptyToNull(json.optString(LogHeaderKey.USER_ID.key));
        this.driverId = emptyToNull(json.optString(LogHeaderKey.DRIVER_ID.key));
    }

    @Nullable
    public final String emptyToNull(String s) {
        if (s.isEmpty()) {
            return null;
        }
        return s;
    }

    /**
     * org.json's put drops a key whose value is null, so null ids are left out and the JSON
     * constructor reads them back as null again.
     */
    public void writeJson(Writer writer) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put(LogHeaderKey.BUILD_VERSION.key, this.buildVersion);
            json.put(LogHeaderKey.DEVICE_VERSION.key, this.deviceVersion);
            json.put(LogHeaderKey.DEVICE_TYPE.key, this.deviceType);
            json.put(LogHeaderKey.INSTALLATION_ID.key, this.installationId);
            json.put(LogHeaderKey.PACKAGE_NAME.key, this.packageName);
            json.put(LogHeaderKey.APPLICATION_ID.key, this.applicationId);
            json.put(LogHeaderKey.USER_ID.key, this.userId);
            json.put(LogHeaderKey.DRIVER_ID.key, this.driverId);
            json.put(LogHeaderKey.APP_VERSION.key, this.appVersion);
        } catch (JSONException e) {
            // On failure nothing is written; the exception is logged and reported instead.
            SdkLogger.logDebug("LogHeader", "getJson", MessageUtils.appendExceptionMessage(e, MessageUtils.newStringBuilder("Exception occurred when trying to convert SdkLog to JSON: ")), new Object[0]);
            ErrorLogger.reportError(e);
            json = null;
        }
        if (json != null) {
            // Newlines inside values become spaces so the header stays on exactly one line, which
            // is then ended by character 10, a newline.
            String jsonString = json.toString().replace('\n', ' ');
            writer.write(jsonString);
            writer.write(10);
            int length = jsonString.getBytes().length;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same class, so an instance of a subclass never equals a LogHeader.
        if (o == null || LogHeader.class != o.getClass()) {
            return false;
        }
        LogHeader that = (LogHeader) o;
        if (!this.buildVersion.equals(that.buildVersion) || !this.deviceVersion.equals(that.deviceVersion) || !this.deviceType.equals(that.deviceType) || !this.installationId.equals(that.installationId) || !this.packageName.equals(that.packageName)) {
            return false;
        }
        // Optional fields are compared so that null matches only null.
        if (this.applicationId != null) {
            if (!this.applicationId.equals(that.applicationId)) {
                return false;
            }
        } else if (that.applicationId != null) {
            return false;
        }
        if (this.userId != null) {
            if (!this.userId.equals(that.userId)) {
                return false;
            }
        } else if (that.userId != null) {
            return false;
        }
        if (this.appVersion != null) {
            if (!this.appVersion.equals(that.appVersion)) {
                return false;
            }
        } else if (that.appVersion != null) {
            return false;
        }
        if (this.driverId != null) {
            if (this.driverId.equals(that.driverId)) {
                return true;
            }
            return false;
        } else if (that.driverId != null) {
            return false;
        } else {
            return true;
        }
    }
}
