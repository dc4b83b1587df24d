/*
 * Decides which timestamp, if any, a data type's upload should carry for the current device state;
 * resolveTimestamp returns -1 for no upload and relies on shouldEmit for the Wi-Fi and charging
 * gates.
 */
package com.gallevo.sdk.internal;

import java.util.EnumSet;
import java.util.Set;

public final class DataTimestamps {
    public final static Set<DataType> SENSOR_TYPES = EnumSet.of(DataType.GPS, DataType.Motion);

    /**
     * Debug-only configs return debugValue, raised to feedbackValue for GPS or Motion when that is
     * non-negative and the device is charging on Wi-Fi, so debug 100 and feedback 250 give 250;
     * other configs get the current time when shouldEmit allows.
     */
    public static long resolveTimestamp(DataTypeUploadConfig uploadConfig, DeviceState readings) {
        if (readings.networkConnected && uploadConfig.dataType != null) {
            if (uploadConfig.onlyOnDebugUpload) {
                long debugTime = readings.debugValue;
                Long accuracyContext = readings.feedbackValue;
                if (SENSOR_TYPES.contains(uploadConfig.dataType) && accuracyContext >= 0
                        && readings.charging && readings.wifiConnected) {
                    debugTime = Math.max(accuracyContext, debugTime);
                }
                return debugTime;
            } else if (shouldEmit(uploadConfig.onlyOnWifi.booleanValue(), uploadConfig.onlyWhenCharging.booleanValue(), readings)) {
                return TimeProvider.getTimestamp();
            }
        }
        return -1L;
    }

    /**
     * With onlyOnWifi true and Wi-Fi off the result is false whatever the charging state.
     */
    public static boolean shouldEmit(boolean onlyOnWifi, boolean onlyWhileCharging, DeviceState readings) {
        boolean emit = !onlyOnWifi || readings.wifiConnected;
        if (onlyWhileCharging) {
            return emit && readings.charging;
        } else {
            return emit;
        }
    }
}
