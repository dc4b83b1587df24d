package com.gallevo.sdk;

import com.gallevo.sdk.internal.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class encapsulating key information required by the SDK.
 */
public class GallevoConfiguration {
    /**
     * key used for authentication.
     */
    public String sdkKey;

    /**
     * unique Id assigned by developer to a user(driver) using their app.
     */
    public String driverId;

    /**
     * drive detection mode (see GallevoDriveDetectionMode).
     * If this is not provided, AUTO_ON is used as default.
     */
    public GallevoDriveDetectionMode driveDetectionMode;

    /**
     * developer may update this info about driver.
     */
    public GallevoDriverAttributes driverAttributes = new GallevoDriverAttributes();

    /**
     * Create a configuration for Gallevo
     * @param sdkKey - key provided for your organization
     * @param driverId - unique Id assigned by developer to drivers using your app.
     */
    public GallevoConfiguration(String sdkKey, String driverId) {
        // Defaults the mode to AUTO_ON, matching the field's documented default.
        this(sdkKey, driverId, GallevoDriveDetectionMode.AUTO_ON);
    }

    /**
     * Create a configuration for Gallevo
     * @param sdkKey - key provided for your organization
     * @param driverId - unique Id assigned by developer to drivers using your app.
     * @param driveDetectionMode - mode of drive detection.
     */
    public GallevoConfiguration(String sdkKey, String driverId,
                                 GallevoDriveDetectionMode driveDetectionMode) {
        // equals and hashCode dereference sdkKey, driverId and driveDetectionMode without null
        // checks, so these three must be non-null.
        if (sdkKey == null) {
            throw new NullPointerException("sdkKey  must not be null");
        }
        if (driverId == null) {
            throw new NullPointerException("driverId  must not be null");
        }
        if (driveDetectionMode == null) {
            throw new NullPointerException("driveDetectionMode  must not be null");
        }

        this.sdkKey = sdkKey;
        this.driverId = driverId;
        this.driveDetectionMode = driveDetectionMode;
    }

    /**
     * Returns the GallevoDriveDetectionMode associated with this configuration
     */
    public GallevoDriveDetectionMode getGallevoDriveDetectionMode() {
        return driveDetectionMode;
    }

    /**
     * Set the Drive Detection Mode for this configuration
     */
    public void setDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
        this.driveDetectionMode = driveDetectionMode;
    }

    /**
     * Get the sdkKey for this configuration
     */
    public String getSdkKey() {
        return sdkKey;
    }
    /**
     * Get the driverId for this configuration
     */
    public String getDriverId() {
        return driverId;
    }

    /**
     * Get the driver attributes
     */
    public GallevoDriverAttributes getDriverAttributes() {
        return driverAttributes;
    }

    /**
     * Set the driver attributes.
     * Note: null is replaced by empty attributes.
     */
    public void setDriverAttributes(final GallevoDriverAttributes driverAttributes) {
        // Null becomes fresh empty attributes, so this setter never leaves driverAttributes null
        // and toJson can call it directly.
        if (driverAttributes == null) {
            this.driverAttributes = new GallevoDriverAttributes();
        }  else {
            this.driverAttributes = driverAttributes;
        }
    }

    /**
     * Returns json representation, or null on error.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("sdkKey", sdkKey);
            data.put("driverId", driverId);
            // The mode is stored by constant name and read back with valueOf, so renaming a
            // constant breaks JSON produced earlier.
            data.put("driveDetectionMode", driveDetectionMode.name());
            data.put("driverAttributes", driverAttributes.toJson());
        } catch (JSONException e) {
            SdkLogger.logDebug("GallevoConfiguration",
                    "toJson", "GallevoConfiguration.toJson() error: %s",
                    e.getMessage());
            // Any JSONException yields null, never a partly filled object.
            return null;
        }

        return data;
    }

    /**
     * initialize from the json representation that was produced by {@link #toJson}.
     */
    public GallevoConfiguration(JSONObject json) throws JSONException {
        // The inverse of toJson. A missing key throws JSONException, and an unknown mode name
        // throws IllegalArgumentException from valueOf.
        this.sdkKey = json.getString("sdkKey");
        this.driverId = json.getString("driverId");
        this.driveDetectionMode =
                GallevoDriveDetectionMode.valueOf(json.getString("driveDetectionMode"));
        this.driverAttributes = new GallevoDriverAttributes(json.getJSONObject("driverAttributes"));
    }

    /**
     * @return {@code true} if all the fields ({@code sdkKey}, {@code driverId},
     *                      {@code driverAttributes}, {@code driveDetectionMode}) of
     *                      both configurations are same, {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GallevoConfiguration.class != o.getClass()) return false;

        GallevoConfiguration that = (GallevoConfiguration) o;

        if(!sdkKey.equals(that.sdkKey)) return false;
        if(!driverId.equals(that.driverId)) return false;
        if(driverAttributes != null ? !driverAttributes.equals(that.driverAttributes) :
                that.driverAttributes != null) return false;
        // Enum constants are singletons, so an identity comparison is enough.
        if(driveDetectionMode != that.driveDetectionMode) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        int result = sdkKey.hashCode();
        result = 31 * result + driverId.hashCode();
        result = 31 * result + (driverAttributes != null ? driverAttributes.hashCode() : 0);
        result = 31 * result + driveDetectionMode.hashCode();
        return result;
    }
}
