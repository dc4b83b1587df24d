/*
 * Collects the static helpers shared across the SDK. They cover looper and thread checks, buffered
 * log flushing, SDK-directory file I/O and SQLite schema changes, Thrift decoding of the SDK key
 * and config, the broadcast intents for drive start, end, analysis and accidents, the conversion
 * of a stored trip into a public DriveInfo, and HTTP header setup. Authentication runs
 * getAuthResponse, then getToken (which may call getPublicKey), then an HTTP GET, then
 * decryptPayload, and retries at most once. The static fields manager, tripServiceRunning,
 * execThread and appContext are shared by every caller. getDriverId returns null until appContext
 * is set.
 */
package com.gallevo.sdk.internal;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.DeadSystemException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import androidx.work.Data;

import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.LocationPointWithTimestamp;
import com.gallevo.sdk.PhonePosition;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveType;
import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoEvent;
import com.gallevo.sdk.GallevoEventSeverity;
import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoSettingError;
import com.gallevo.sdk.GallevoSettingWarning;
import com.gallevo.sdk.GallevoSettings;
import com.gallevo.sdk.GallevoTurnDirection;
import com.gallevo.sdk.GallevoUserMode;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripSummary;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.receiver.SetupReceiver;
import com.gallevo.sdk.services.FileUploaderService;
import com.gallevo.sdk.services.TripService;
import com.gallevo.sdk.services.GallevoWorker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.Headers;
import okhttp3.Request;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the fields below act as process-wide state for every caller in the
 * SDK.
 */
public class SdkUtils {
    /**
     * Created lazily by the synchronized getManager; code that reads this public field directly
     * can see null before the first getManager call.
     */
    public static CallbackBroadcaster manager;
    /**
     * Written by startTripService on every call, whether or not the service start succeeded: it
     * becomes false only for command 3 (the command stopTripService sends) and true for any other
     * command.
     */
    public static boolean tripServiceRunning;
    /**
     * A thread that the looper assertions accept in place of the expected looper:
     * checkHandlerThread and assertOnLooper report nothing when called from it.
     */
    public static Thread execThread;
    /**
     * getDriverId returns null while this is null; postDelayedWithDriver fills it from the
     * caller's application context if it is still unset.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * One shared generator for all nonces built by getNonceString, so each call draws from the
     * same seeded stream.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Reports, but does not throw, when the caller is neither execThread nor on the ZdHandlers
     * looper; the report goes through assertOnLooper to ErrorLogger.
     */
    public static void checkHandlerThread() {
        if (Thread.currentThread() != execThread) {
            assertOnLooper(ZdHandlers.getLooper());
        }
    }

    /**
     * Clears only each level's sink; entries already held in a level's buffer are left in place.
     */
    public static void resetBuffers() {
        for (BufferedLogLevel lvl : BufferedLogLevel.values()) {
            lvl.sink = null;
        }
    }

    /**
     * Runs flushBuffer for every level in turn, so from any thread other than the service thread
     * it writes nothing.
     */
    public static void flushAllBuffers() {
        for (BufferedLogLevel lvl : BufferedLogLevel.values()) {
            flushBuffer(lvl);
        }
    }

    @Nullable
    public static String getDriverId() {
        // Both appContext and the internal setup flag must be present; before setup this returns
        // null instead of reading a driver id that was never stored.
        if (SdkUtils.appContext == null || !SharedPreferenceStore.getInstance(SdkUtils.appContext).isSdkSetupInternally()) {
            return null;
        }
        SharedPreferenceStore preferences = GallevoImpl.getPreferences(SdkUtils.appContext);
        // GallevoImpl can hand back no preference store even after setup, and that case also
        // yields null.
        if (preferences == null) {
            return null;
        }
        return preferences.getDriverId();
    }

    public static Handler createCurrentLooperHandler() {
        // Uses the calling thread's looper when it has one and falls back to the main looper only
        // otherwise, so a call from a worker looper thread gets a handler on that worker.
        return new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    }

    /**
     * Matches by looper identity or by a thread-name prefix, so a thread named "ZDExecService10"
     * also counts as a service thread.
     */
    public static boolean isOnServiceThread() {
        return (Looper.myLooper() == ZdHandlers.getLooper() || Thread.currentThread().getName().startsWith("ZDExecService1"));
    }

    /**
     * Merges two worker results. Equal values give that value; SUCCESS paired with anything gives
     * the other value; two different non-SUCCESS values give FAILURE. For example SUCCESS with
     * FAILURE gives FAILURE, and FAILURE with FAILURE gives FAILURE.
     */
    public static GallevoWorker.WorkRequest combineResults(GallevoWorker.WorkRequest first, GallevoWorker.WorkRequest second) {
        if (first == second) {
            return second;
        }
        if (first == GallevoWorker.WorkRequest.SUCCESS) {
            return second;
        }
        if (second == GallevoWorker.WorkRequest.SUCCESS) {
            return first;
        }
        return GallevoWorker.WorkRequest.FAILURE;
    }

    public static void registerUploadIfEnabled(Context context, CoroutineConfig scheduler) {
        // Boolean.TRUE.equals makes a null uploadAtEndOfTrip count as false, so the callback is
        // registered only for an explicit true.
        if (Boolean.TRUE.equals(SharedPreferenceStore.getInstance(context).getSdkConfig().upload.uploadAtEndOfTrip)) {
            registerUploadCallback(context, scheduler);
        }
    }

    /**
     * Returns a DetectionHandler bound to the given looper, so posted work runs on that looper's
     * thread.
     */
    public static Handler newHandler(Looper looper) {
        return new DetectionHandler(looper);
    }

    /**
     * Reads a JSON file from the SDK directory. It returns null when the file is missing, when
     * reading fails, or when the text is not a valid JSON object; only the last two cases are
     * logged.
     */
    public static JSONObject readJsonFile(Context c, String filename) {
        File file = getSdkDirectory(c);
        file = new File(file, filename);

        try {
            // readStreamAsString decodes the bytes as UTF-8 before they are parsed.
            FileInputStream fileInputStream = new FileInputStream(file);
            String fileContents = readStreamAsString(fileInputStream);
            try {
                return new JSONObject(fileContents);
            } catch (JSONException e) {
                SdkLogger.logDebug("SdkMetricUtil", "readFromFile",
                        "Couldn't create JSON object: " + e.getMessage());
            }
            return null;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException ex) {
            SdkLogger.logDebug("SdkMetricUtil", "readFromFile",
                    "Exception occurred when reading the file: " + ex.getMessage());
            return null;
        }
    }

    public static void resetManager(Context context) {
        // Has the shared broadcaster deliver its pending callbacks; getManager creates the
        // broadcaster first if needed.
        getManager().broadcastPendingCallbacks(context);
    }

    /**
     * Request code 0 and flags 0 make each call return a PendingIntent that matches the earlier
     * ones for the same receiver, which lets setAlarm's cancel remove the alarm it set before.
     */
    public static PendingIntent createSetupIntent(Context context) {
        Intent setup = new Intent(context, SetupReceiver.class);
        return PendingIntent.getBroadcast(context, 0, setup, 0);
    }

    /**
     * Synchronized so that concurrent first callers share one broadcaster instead of each creating
     * its own.
     */
    public static synchronized CallbackBroadcaster getManager() {
        if (manager == null) {
            manager = new CallbackBroadcaster();
        }
        return manager;
    }

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Reads the ANDROID_ID value from secure settings through the caller's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isValidInputParameter(String param) {
        // Rejects null, the empty string, and any string containing a question mark, space,
        // backslash, ampersand, slash, semicolon or hash. For example "driver 1" and "a/b" fail,
        // while "driver_1" passes.
        if (param == null || "".equals(param) || param.matches(".*[? \\\\&/;#]+.*")) {
            return false;
        }
        return true;
    }

    @NonNull
    public static File getSdkDirectory(Context c) {
        File file = c.getFilesDir();
        return new File(file, "com.gallevo.sdk");
    }

    public static boolean isNetworkUnmetered(Context c) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks whether the default active network is unmetered.
        return !connectivityManager.isActiveNetworkMetered();
    }

    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives a null NetworkInfo, which counts as not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiEnabled(Context c) {
        if (!AndroidCompat.hasPermission(c, "android.permission.ACCESS_WIFI_STATE")) {
            // Without the permission the WiFi state can't be read, so it is assumed to be enabled.
            return true;
        } else {
            // From Nougat on, the WiFi query is wrapped so that a dead system service ends in the
            // false return below instead of crashing the caller.
            if (AndroidCompat.isAtLeastNougat()) {
                try {
                    return ((WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
                } catch (Exception ex) {
                    // A DeadSystemException is treated as WiFi being disabled.
                    if (ex.getClass() != DeadSystemException.class) {
                        // The check compares exact classes, so only DeadSystemException itself is
                        // absorbed; every other exception is rethrown unchanged.
                        throw ex;
                    }
                }
            } else {
                return ((WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
            }
        }
        return false;
    }

    /**
     * Logs and persists only when the mode differs from the stored value, so repeated calls log
     * each change once. It does nothing without a GallevoImpl instance.
     */
    public static void logPowerSaveMode(Context context) {
        // Before Marshmallow the method does nothing, so the stored flag is never updated on those
        // versions.
        if (AndroidCompat.isAtLeastMarshmallow()) {

            final GallevoImpl zd = GallevoImpl.getInstance(context);
            if (zd == null) {
                return;
            }
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return;
            }

            boolean currentEnabledMode = powerManager.isPowerSaveMode();
            SharedPreferenceStore sharedPreferenceStore = zd.getSharedPreferences();
            // Comparing with the stored flag is what limits logging to real changes: true stored
            // and true read gives no log, while false stored and true read logs once and stores
            // true.
            if (currentEnabledMode != sharedPreferenceStore.isPowerSaverModeOn()) {
                SdkLogger.logDebug("BatteryUtility", "maybeLogPowerSaverModeStatus"
                        , "Power saver mode changed, with current enabled mode set to: " + currentEnabledMode);
                sharedPreferenceStore.setPowerSaverMode(currentEnabledMode);
            }
        }
    }

    public static void stopTripService(Context context) {
        // Command 3 is sent through the normal start path, so startTripService also records
        // tripServiceRunning as false.
        startTripService(context, 3);
    }

    /**
     * Base64-decodes the key and reads it as a Thrift binary SdkKey. Bad Base64, a transport write
     * error or a Thrift read error is each logged and reported, and the method then returns null
     * instead of throwing.
     */
    public static SdkKey parse(String sdkKeyStr) {
        try {
            BufferTransport transport = new BufferTransport();
            transport.write(Base64.decode(sdkKeyStr, Base64.DEFAULT));

            BinaryProtocol protocol = new BinaryProtocol(transport);
            return SdkKey.ADAPTER.read(protocol);
        } catch (IllegalArgumentException e) {
            SdkLogger.logDebugMessage("Error decoding base64 string for sdkkey: %s", e.getMessage());
            ErrorLogger.reportError(e);
        } catch (IOException e) {
            SdkLogger.logDebugMessage("Unable to write sdkKey to transport: " + e.getMessage());
            ErrorLogger.reportError(e);
        } catch (ThriftException e) {
            SdkLogger.logDebugMessage("Unable to read sdkKey from binary protocol: " + e.getMessage());
            ErrorLogger.reportError(e);
        }
        return null;
    }

    public static void setAlarm(Context context) {
        AlarmManager alarmManager = getAlarmManager(context);
        PendingIntent setupAlarm = createSetupIntent(context);

        // Cancelling first leaves at most one setup alarm pending, since the same PendingIntent is
        // used for both calls.
        alarmManager.cancel(setupAlarm);
        // The deadline is counted from elapsed realtime, so changes to the wall clock do not move
        // it; each call pushes it back out to 31536000000 ms from now.
        long expireAt = SystemClock.elapsedRealtime() + 31536000000L;
        // ELAPSED_REALTIME is the non-wakeup alarm type, so the broadcast is delivered when the
        // device is next awake after the deadline.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, expireAt, setupAlarm);
        SdkLogger.logDebug("SetupAlarmManager", "setAlarm", "Setting setupAlarm for 31536000000");
    }

    /**
     * Moves a file with the given name from the root of the app files directory into the SDK
     * directory. If the legacy file does not exist, nothing happens.
     */
    public static void migrateLegacyFile(Context context, final String filename) {
        File file = context.getFileStreamPath(filename);
        if (file == null || !file.exists()) {
            return; // nothing to do
        }

        File sdkDirectory = getSdkDirectory(context);
        File migrateFile = new File(sdkDirectory, filename);

        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] bytes = SdkUtils.readStreamAsString(fis).getBytes();
            // With append set to false, any file already at the target is overwritten. If the SDK
            // directory does not exist, the write throws, the IOException branch logs it, and the
            // old file stays in place.
            writeBytes(migrateFile, bytes, false);
            // The legacy file is deleted only after the copy was written, so a failed write never
            // loses it.
            if (!file.delete()) {
                ErrorLogger.log("Unable to delete current file");
            }
        } catch (IOException ex) {
            ErrorLogger.log("Cannot read current file");
        }
    }

    /**
     * Returns the great-circle distance in meters between two points given in degrees. For
     * example, from (0, 0) to (0, 1) a is about 7.615e-5, c is about 0.017453 rad, and the result
     * is about 111195 m.
     */
    public static double haversineDistance(double latStart, double lngStart, double latEnd, double lngEnd) {
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(latEnd - latStart);
        double dLng = Math.toRadians(lngEnd - lngStart);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(latStart)) * Math.cos(Math.toRadians(latEnd)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Using atan2 on sqrt(a) and sqrt(1 - a) keeps c accurate both for very short distances
        // and for nearly antipodal points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadius * c;
    }

    @NonNull
    public static Field[] getDataPointFields(Class<?> klass) {
        // Gathered in a HashSet, so the returned array has no defined field order and callers must
        // not rely on one.
        Set<Field> fields = new HashSet<>();
        try {
            Class<?> current = klass;
            do {
                if (current == null || current == DataPointBuilder.class) {
                    // builder fields are not written out
                    break;
                }

                for (Field f : current.getDeclaredFields()) {
                    boolean transients = Modifier.isTransient(f.getModifiers());
                    if (!Modifier.isStatic(f.getModifiers()) && !transients &&
                            !"serialVersionUID".equals(f.getName())) {
                        fields.add(f);
                    }
                }

                if (current == DataPoint.class) {
                    // superclasses of DataPoint are not included
                    break;
                }

                current = current.getSuperclass();
            } while (true);
            return fields.toArray(new Field[fields.size()]);
        } catch (SecurityException ex) {
            SdkLogger.logDebug("ReflectionUtility", "getDataPointFields"
                    , "Security Exception in " + klass.getName());
            throw ex;
        }
    }

    public static void logSettings(GallevoSettings gallevoSettings) {
        // Logs only the type name of each error and each warning, never their details.
        for (GallevoSettingError error : gallevoSettings.errors) {
            SdkLogger.logDebug("GallevoSettingsUtil", "logGallevoSettings", "settings error: " + error.type.name());
        }

        for (GallevoSettingWarning warning : gallevoSettings.warnings) {
            SdkLogger.logDebug("GallevoSettingsUtil", "logGallevoSettings", "settings warning: " + warning.type.name());
        }
    }

    public static DriveStartInfo getDriveStartInfo(Intent intent) {
        // Reads the parcel only for the drive_start action set by driveStartIntent; any other
        // intent gives null.
        if ("com.gallevo.sdk.drive_start".equals(intent.getAction())) {
            return intent.getParcelableExtra("data");
        }
        return null;
    }

    @AnyThread
    public static void startFileUploader(Context context, final int command,
                                         final GallevoNotificationContainer notificationContainer) {
        SdkLogger.logDebug("GallevoServiceManager", "startFileUploaderService"
                , "Starting FileUploader service for file upload");
        // The calledFrom extra carries the command, and the notification id and notification are
        // added only when a container is given.
        Intent intent = new Intent(context, FileUploaderService.class)
                .putExtra("calledFrom", command);
        if (notificationContainer != null) {
            intent.putExtra("gallevoNotificationId", notificationContainer.getId());
            intent.putExtra("gallevoNotification", notificationContainer.getNotification());
        }
        // Started as a foreground service through AndroidCompat, which is why the notification
        // extras travel with the intent.
        AndroidCompat.startForegroundService(context, intent);
    }

    public static final void logSchedulerEvent(@NotNull String method, @NotNull String message) {
        SdkLogger.logDebug("GallevoScheduler", method, message);
    }

    @NonNull
    public static String readStreamAsString(InputStream inputStream) throws java.io.IOException {
        // Decodes the whole stream as UTF-8; the stream is read to its end but not closed here.
        return new String(readAllBytes(inputStream), Charset.forName("UTF-8"));
    }

    public static boolean startTripService(Context context, int command) {
        SdkLogger.logDebug("GallevoServiceManager", "startTripService"
                , "Starting trip service with command %d", command);
        SharedPreferenceStore sharedPreferenceStore = SharedPreferenceStore.getInstance(context);
        // The provider class name is added only when a class is stored, so the service receives
        // the extra just when one was configured.
        Class<?> notificationProviderClass = sharedPreferenceStore.getNotificationProviderClass();

        Intent intent = new Intent(context, TripService.class).putExtra("calledFrom", command);
        if (notificationProviderClass != null) {
            intent.putExtra("notificationProviderClassName", notificationProviderClass.getName());
        }

        // The start result is returned to the caller, while tripServiceRunning below is updated
        // from the command alone.
        boolean success = AndroidCompat.startForegroundService(context, intent);
        tripServiceRunning = (command != 3);
        return success;
    }

    public static void addStringColumn(SQLiteDatabase db, String table, String column, String type, String value) {
        // Wraps the value in single quotes so it becomes an SQL string literal; for example abc
        // becomes 'abc'. The value is then written into every row.
        addColumnAndUpdate(db, table, column, type, "'" + value + "'");
    }

    public static void assertNotOnLooper(Looper looper) {
        Looper myLooper = Looper.myLooper();
        // Reports, without throwing, when the current looper is the one to avoid. A thread without
        // a looper that passes null also matches and is reported.
        if (myLooper == looper) {
            ErrorLogger.reportError(new AssertionError(String.format("Running on unexpected looper thread: %s when expecting %s",
                    myLooper == null ? "null" : myLooper.getThread().getName(),
                    looper == null ? "null" : looper.getThread().getName())));
        }
    }

    public static Intent driveEndIntent(Trip trip, String driverId) {

        // The extras "data" and "driver_id" are the keys that getDriveTimestamp and
        // processDriveIntent read back for this action.
        Intent endIntent = new Intent("com.gallevo.sdk.drive_end");
        endIntent.putExtra("data", trip);
        endIntent.putExtra("driver_id", driverId);

        return endIntent;
    }

    public static void addColumnIfNotExists(SQLiteDatabase db, String table, String column, String type) {
        // A closed database is reported and skipped instead of failing inside execSQL.
        if (!db.isOpen()) {
            String message = "DB is not open. Cannot execute addColumnIfNotExists for " + table + "," + column;
            ErrorLogger.reportError(new IllegalStateException(message));
            SdkLogger.logDebug("SQLiteUtility", "addColumnIfNotExists", message);
            return;
        }
        // The existence check makes repeated schema upgrades safe: a second call for the same
        // column does nothing.
        if (columnExists(db, table, column)) {
            return;
        }
        db.execSQL(
                String.format("ALTER TABLE %s ADD COLUMN %s %s;", table, column, type));
    }

    /**
     * Returns "versionName_versionCode", for example "1.2_12". If the package is not installed, it
     * returns an empty string.
     */
    public static String getAppVersion(Context context, String packageName) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = pInfo.versionName + "_" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        return version;
    }

    /**
     * Returns null for a null or empty list instead of dividing by zero. For example [1.0, 2.0,
     * 4.0] gives 7.0 / 3, about 2.333.
     */
    public static Double getAverageValueOf(List<Double> values) {
        if (values == null || values.size() == 0) {
            return null;
        }

        double sum = 0;

        for (double value : values) {
            sum = sum + value;
        }

        return sum / values.size();
    }

    public static String getDriveTimestamp(Intent intent) {
        // Only the drive_end and drive_analyzed actions carry a Trip under "data"; other actions
        // give null.
        if ("com.gallevo.sdk.drive_end".equals(intent.getAction())
                || "com.gallevo.sdk.drive_analyzed".equals(intent.getAction())) {

            Trip trip = intent.getParcelableExtra("data");
            return String.valueOf(trip.timestamp);
        }
        return null;
    }

    public static void flushBuffer(BufferedLogLevel lvl) {
        // Log files are written only from the service thread; calls from other threads return and
        // leave the buffer to a later flush.
        if (!SdkUtils.isOnServiceThread()) {
            return;
        }

        List<SdkLogEntry> localBuffer = lvl.buffer;
        if (localBuffer.size() > 0) {
            // The buffer itself is handed to LogFileStore through the level, so this method only
            // decides whether a write should happen.
            LogFileStore sdkLogFileStore = new LogFileStore();

            sdkLogFileStore.writeLogs(lvl);
        }
    }

    @NonNull
    public static SdkLogConfig getLoggingConfig(SdkConfig sdkConfig) {
        SdkLogConfig sdkLogConfig = sdkConfig.sdkLogConfig;
        if (sdkLogConfig != null) {
            return sdkLogConfig;
        }
        SdkLogConfig.SdkLogConfigBuilder builder = new SdkLogConfig.SdkLogConfigBuilder();
        builder.saveLevel = LogSeverity.Debug;
        return builder.build();
    }

    @NonNull
    public static List<DetectorInfo> getDetectorInfos(DetectorConfig detectorConfig) {
        DetectorSettings detectorSettings = detectorConfig.detectorSettings;
        if (detectorSettings == null) {
            return Collections.emptyList();
        }
        if (detectorSettings.detectors == null) {
            return Collections.emptyList();
        }
        Map<String, DetectorInfo> detectorsById = new HashMap<>();
        for (Map.Entry<String, DetectorInfo> entry : detectorSettings.detectors.entrySet()) {
            DetectorInfo value = entry.getValue();
            String key = entry.getKey();
            if (value.detectorId != null && value.detectorType != null && value.enabled != null) {
                if (EventManagerUtil.isKnownSdkEvent(key)) {
                    // An SDK-event entry does not replace a detector already stored under the same
                    // id, while rebuilt entries below do overwrite.
                    if (!detectorsById.containsKey(key)) {
                        detectorsById.put(key, value);
                    }
                    continue;
                }
                if (value.enabled == Boolean.TRUE) {
                    DetectorType detectorType = value.detectorType;
                    NativeDetector nativeDetector = EventManagerUtil.toNativeDetector(detectorType);
                    String detectorId;
                    // fall back to the phone tap id when the native library gives no id
                    if (nativeDetector == null
                            || (detectorId = cdetectorlibJNI.sa65689f__SWIG_0(nativeDetector.code)).isEmpty()) {
                        if (detectorType == DetectorType.PhoneTap) {
                            detectorId = "sdk_phone_tap_v1";
                        } else {
                            detectorId = null;
                        }
                    }
                    if (detectorId != null && !detectorId.isEmpty()) {
                        DetectorInfo.Builder builder = new DetectorInfo.Builder();
                        builder.detectorId = detectorId;
                        builder.detectorType = value.detectorType;
                        builder.enabled = value.enabled;
                        detectorsById.put(detectorId, builder.build());
                    }
                }
            }
        }
        // Built from a HashMap, so the order of the returned detectors is not defined.
        return new ArrayList<>(detectorsById.values());
    }

    /**
     * Returns the total size in bytes of a file or a directory tree, for example 30 for a
     * directory that holds files of 10 and 20 bytes. A path that does not exist throws
     * IllegalArgumentException.
     */
    public static long getDirectorySize(File dir) {
        if (!dir.exists()) {
            throw new IllegalArgumentException(dir + " does not exist");
        }

        long size = 0;

        if (dir.isDirectory()) {
            File[] list = dir.listFiles();
            // listFiles can return null, for example when the directory cannot be read; that case
            // counts as size 0.
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    long total = getDirectorySize(list[i]) + size;
                    // A long sum turns negative when it overflows, so the loop stops and keeps the
                    // last non-negative total, skipping the remaining entries.
                    if (total < 0) {
                        // stop before the sum overflows
                        break;
                    }
                    size = total;
                }
            }
        } else {
            size = dir.length();
        }

        return size;
    }

    @AnyThread
    public static boolean isLogLevelVerbose(SharedPreferenceStore store) {
        final SdkConfig sdkConfig = store.getSdkConfig();

        return (sdkConfig != null && sdkConfig.schemaVersion != null ? sdkConfig.schemaVersion : 0) >= 3;
    }

    public static void assertOnLooper(Looper looper) {
        // execThread is exempt from every looper assertion, whatever looper is expected.
        if (Thread.currentThread() == execThread) {
            return;
        }

        Looper myLooper = Looper.myLooper();
        // A mismatch is only reported as an AssertionError through ErrorLogger, and execution
        // continues; thread names, or "null", identify both loopers in the message.
        if (myLooper != looper) {
            ErrorLogger.reportError(new AssertionError(String.format("Running on unexpected looper thread: %s when expecting %s",
                    myLooper == null ? "null" : myLooper.getThread().getName(),
                    looper == null ? "null" : looper.getThread().getName())));
        }
    }

    public static void onDriveEnded(Context context, Trip trip, String driverId) {
        // Passes the ended trip and driver id on to the shared broadcaster, which getManager
        // creates first if needed.
        getManager().notifyDriveEnd(context, trip, driverId);
    }

    public static Intent driveStartIntent(DriveStartInfo driveStartInfo) {

        // The DriveStartInfo goes under "data", which getDriveStartInfo reads back for this
        // action.
        Intent intent = new Intent("com.gallevo.sdk.drive_start");
        intent.putExtra("data", driveStartInfo);

        return intent;
    }

    /**
     * Reads an SdkConfig from Thrift binary bytes. A transport write error or Thrift read error is
     * logged and reported, and null is returned.
     */
    public static SdkConfig parseSdkConfig(byte[] bytes) {
        try {
            BufferTransport transport = new BufferTransport();
            transport.write(bytes);

            BinaryProtocol protocol = new BinaryProtocol(transport);
            return SdkConfig.ADAPTER.read(protocol);
        } catch (IOException e) {
            SdkLogger.logDebugMessage("Unable to write SDKConfig bytes to transport: " + e.getMessage());
            ErrorLogger.reportError(e);
            return null;
        } catch (ThriftException e) {
            SdkLogger.logDebugMessage("Couldn't read SdkConfig from binary protocol" + e.getMessage());
            ErrorLogger.reportError(e);
            return null;
        }
    }

    /**
     * The value is placed into the SQL as it is, so callers must pass an SQL literal
     * (addStringColumn adds the quotes). The UPDATE has no WHERE clause and sets every row,
     * including rows that had the column already.
     */
    public static void addColumnAndUpdate(SQLiteDatabase db, String table, String column, String type, String value) {
        addColumnIfNotExists(db, table, column, type);
        db.execSQL("UPDATE " + table + " SET " + column + " = " + value);
    }

    public static HttpResponse getAuthResponse(Context context, String sdkKey, String driverId, String vehicleId, GallevoDriverAttributes.ServiceLevel serviceLevel, boolean retryIfTokenFail) {

        // The proxy URL from the manifest meta-data is cached in MetaDataFlags. When the entry is
        // absent the cache stays null, so the lookup is repeated on every call.
        if (MetaDataFlags.userProxyUrl == null) {
            try {
                MetaDataFlags.userProxyUrl = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("com.gallevo.sdk.proxy_url", null);
            } catch (PackageManager.NameNotFoundException e) {
                MetaDataFlags.userProxyUrl = null;
            }
        }
        String userProxyUrl = MetaDataFlags.userProxyUrl;

        // Without a proxy, the driver id, vehicle id and service level go directly into the query
        // string of the authentication call.
        if (userProxyUrl == null) {
            String url = String.format("https://sdk-api.example/v6/authenticate_sdk?user_id=%s&installation_id=%s&service_level=%s",
                    driverId, vehicleId, serviceLevel.toString());
            SdkLogger.logDebug("SDKApiClient", "getHttpResponse", "Network call to url %s", url);
            HttpResponse httpResponse = SdkHttpFunctions.httpGet("auth", context, url, sdkKey);
            return httpResponse;
        } else if (userProxyUrl.isEmpty()) {
            SdkLogger.logDebug("SDKApiClient", "getHttpResponse", "SdkAuth proxy url is empty in AndroidManifest - HTTP_NOT_FOUND");
            return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null);
        }

        // Twelve random characters followed by the timestamp's digits. This nonce is both
        // encrypted into the token and used later as the decryption password, so the same string
        // must reach both steps.
        String nonce = getNonceString(12) + String.valueOf(TimeProvider.getTimestamp());
        String token = getToken(context, userProxyUrl, sdkKey, nonce);
        if (token == null) {
            SdkLogger.logDebug("SDKApiClient", "getHttpResponse", "Token for SdkAuth is null - HTTP_NOT_FOUND");
            return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null);
        }

        String url = String.format(userProxyUrl + "/v6/authenticate_sdk?token=%s", token);
        SdkLogger.logDebug("SDKApiClient", "getHttpResponse", "Network call to url %s", url);
        HttpResponse httpResponse = SdkHttpFunctions.httpGet("auth", context, url, sdkKey);

        // Only a 200 with a body is decrypted; the decrypted bytes replace the body, so callers
        // always see plaintext.
        if (httpResponse.statusCode == HttpURLConnection.HTTP_OK && httpResponse.body != null) {
            byte[] decryptedPayload = decryptPayload(httpResponse.body, nonce);
            if (decryptedPayload == null) {
                // A failed decryption clears the cached public key and retries once with retrying
                // turned off. This forces getToken to fetch a fresh key while keeping the
                // recursion to one extra call.
                if (retryIfTokenFail) {
                    SdkLogger.logDebug("SDKApiClient", "getHttpResponse", "Retrying sdk authentication");
                    SharedPreferenceStore.getInstance(context).setPublicKeyForEncryption(null);
                    return getAuthResponse(context, sdkKey, driverId, vehicleId, serviceLevel, false);
                }
                SdkLogger.logDebug("SDKApiClient", "getHttpResponse", "Decryption failed - HTTP_NOT_FOUND");
                return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null);
            }
            httpResponse.body = decryptedPayload;
        } else if (httpResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfTokenFail) {
            return retryAuthForUnauthorized(context, sdkKey, driverId, vehicleId, serviceLevel);
        }
        return httpResponse;
    }

    /**
     * Clears the cached key so that the retried call fetches a new one, and passes false so that
     * no further retry follows.
     */
    private static HttpResponse retryAuthForUnauthorized(Context context, String sdkKey, String driverId, String vehicleId, GallevoDriverAttributes.ServiceLevel serviceLevel) {
        SdkLogger.logDebug("SDKApiClient", "getHttpResponse", "SdkConfig auth unauthorized. Retrying");
        SharedPreferenceStore sharedPreferenceStore = SharedPreferenceStore.getInstance(context);
        sharedPreferenceStore.setPublicKeyForEncryption(null);
        boolean retryIfTokenFail = false;
        return getAuthResponse(context, sdkKey, driverId, vehicleId, serviceLevel, retryIfTokenFail);
    }

    /**
     * Decrypts the proxy's response in the JNCryptor AES-256 format, using 1000 key-derivation
     * iterations and the nonce as password. A CryptorException is logged and returns null, which
     * triggers the retry in getAuthResponse.
     */
    private static byte[] decryptPayload(byte[] payload, String nonce) {
        JNCryptor cryptor = new AES256JNCryptor(1000);
        String password = nonce;
        try {
            return cryptor.decryptData(payload, password.toCharArray());
        } catch (CryptorException e) {
            SdkLogger.logDebug("SDKApiClient", "getHttpResponse", "Exception decrypting sdk auth response: " + e.getMessage());
            return null;
        }
    }

    private static String getToken(Context context, String userProxyUrl, String sdkKey, String nonce) {
        SharedPreferenceStore sharedPreferenceStore = SharedPreferenceStore.getInstance(context);
        // The public key cached in preferences is reused, and the network is contacted only when
        // none is stored.
        String publicKey = sharedPreferenceStore.getPublicKeyForEncryption();
        if (publicKey == null) {
            publicKey = getPublicKey(context, sharedPreferenceStore, userProxyUrl, sdkKey);
        }
        // Without a nonce or a usable key no token can be built, and the caller answers 404.
        if (nonce == null || publicKey == null) {
            return null;
        }

        String token = null;
        try {
            byte[] nonceBytes = nonce.getBytes();
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            PublicKey pubKey = keyFactory.generatePublic(x509EncodedKeySpec);
            // The key is Base64-encoded X.509 data; the nonce bytes are RSA-encrypted with it, and
            // any failure in these steps is caught below and yields null.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] cipherText = cipher.doFinal(nonceBytes);
            // The URL-safe, no-wrap Base64 form avoids '+', '/' and line breaks, so the token can
            // go straight into the query string.
            token = Base64.encodeToString(cipherText, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            SdkLogger.logDebug("SDKApiClient", "getToken", "Exception in generation sdk_auth token: " + e.getMessage());
        }
        return token;
    }

    /**
     * Fetches the proxy's public key from the public_key endpoint and caches it only when a 200
     * body parses as JSON with a "public_key" string. Every other outcome returns null and leaves
     * the cache unchanged.
     */
    private static String getPublicKey(Context context, SharedPreferenceStore sharedPreferenceStore, String userProxyUrl, String sdkKey) {
        String publicKey = null;
        HttpResponse httpResponse = SdkHttpFunctions.httpGet("auth", context, userProxyUrl + "/v6/key_management/public_key", sdkKey);
        if (httpResponse.statusCode == HttpURLConnection.HTTP_OK && httpResponse.body != null) {
            String responseBody = new String(httpResponse.body);
            try {
                JSONObject responseBodyJson = new JSONObject(responseBody);
                publicKey = responseBodyJson.getString("public_key");
                sharedPreferenceStore.setPublicKeyForEncryption(publicKey);
            } catch (JSONException e) {
                SdkLogger.logDebug("SDKApiClient", "getPublicKey", "Error parsing publicKey response");
            }
        }
        return publicKey;
    }

    /**
     * Draws each character uniformly from the 62 letters and digits, so length 12 gives 62^12
     * possible prefixes.
     */
    private static String getNonceString(int length) {
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        StringBuilder s = new StringBuilder(length);
        int index;
        for (int i = 0; i < length; i++) {
            index = NONCE_RANDOM.nextInt(characters.length());
            s.append(characters.charAt(index));
        }

        return s.toString();
    }

    public static Intent driveAnalyzedIntent(Trip trip, String driverId) {
        // Uses the same "data" and "driver_id" extras as the drive_end intent, which is why
        // processDriveIntent and getDriveTimestamp handle both actions alike.
        Intent startIntent = new Intent("com.gallevo.sdk.drive_analyzed");
        startIntent.putExtra("data", trip);
        startIntent.putExtra("driver_id", driverId);
        return startIntent;
    }

    public static void addToBuffer(BufferedLogLevel lvl, final SdkLogEntry sdkLogEntry) {

        final LogFileStore sdkLogFileStore;
        sdkLogFileStore = new LogFileStore();
        final List<SdkLogEntry> localBuffer = lvl.buffer;
        // Adding under the buffer's own lock keeps concurrent adds from different threads from
        // corrupting the list.
        synchronized (localBuffer) {
            localBuffer.add(sdkLogEntry);
        }
        // A write is started only when the buffer is full and the caller is not on the main
        // thread. Main-thread adds just grow the buffer until a later add or flush from another
        // thread; with a maxBufferSize of 50, the 50th add off the main thread writes.
        if (localBuffer.size() >= lvl.maxBufferSize && Looper.myLooper() != Looper.getMainLooper()) {
            sdkLogFileStore.writeLogs(lvl);
        }
    }

    public static void registerUploadCallback(Context context, CoroutineConfig scheduler) {
        // The completion handler is set even when skipUpload is on, so only the scheduling of the
        // upload job depends on that flag.
        scheduler.setCompletionHandler(new JobCompletionHandler(context));

        if (!UploaderTask.skipUpload) {
            PreferentialJobScheduler.getInstance(context)
                    .scheduleJob(PreferentialJobScheduler.JobType.UPLOAD, Data.EMPTY, true);
        }
    }

    public static void dropTable(final @NonNull SQLiteDatabase db, final @NonNull String table) {
        // IF EXISTS makes dropping a table that is already gone a no-op instead of an SQL error.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public static void postDelayedWithDriver(Context context, Runnable runnable, long delayMills, Handler handler) {
        // Ensures getDriverId has a context to read preferences from before the driver id is
        // looked up.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        String driverId = getDriverId();

        // The runnable becomes the message callback, so the handler runs it on dispatch. arg1
        // carries the current driver id's hash code, or 0 when there is no driver, which tags the
        // message with the driver it was posted for.
        Message message = Message.obtain(handler, runnable);
        message.arg1 = (driverId == null ? 0 : driverId.hashCode());
        handler.sendMessageDelayed(message, delayMills);
    }

    @NonNull
    public static byte[] readAllBytes(InputStream inputStream) throws java.io.IOException {
        // Read in 1k at a time, and buffer it.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int numRead = inputStream.read(buffer, 0, buffer.length);
                 numRead != -1;
                 numRead = inputStream.read(buffer, 0, buffer.length)) {
                byteArrayOutputStream.write(buffer, 0, numRead);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            byteArrayOutputStream.close();
        }
    }

    public static Intent accidentIntent(AccidentInfo accidentInfo) {
        // The AccidentInfo goes under "data", which getAccidentInfo reads back for this action.
        Intent intent = new Intent("com.gallevo.sdk.accident");
        intent.putExtra("data", accidentInfo);
        return intent;
    }

    /**
     * Copies a trip summary into the public DriveInfo in stages. Identity, times, type, user mode,
     * phone position and insurance period are always filled. An INVALID drive stops there.
     * NON_DRIVING also gets distance, speeds and waypoints. Only DRIVE goes on to events,
     * severities, ratings and score.
     */
    public static void fillDriveInfo(final TripSummary tripSummary, final DriveInfo driveInfo) {
        Trip trip = tripSummary.trip;
        // The trip's start timestamp doubles as the drive id, so two drives starting in the same
        // millisecond would share an id.
        driveInfo.driveId = Long.valueOf(trip.timestamp).toString();
        driveInfo.startTimeMillis = trip.timestamp;
        driveInfo.endTimeMillis = trip.timestampEnd;

        // A trip ended for the MaxTripTime reason is flagged as having an unexpected duration.
        if (trip.tripEndReason.equals("MaxTripTime")) {
            driveInfo.warnings.add(DriveInfo.Warning.UnexpectedTripDuration);
        }

        driveInfo.trackingId = TripUtil.emptyToNull(trip.trackingId);
        driveInfo.sessionId = TripUtil.emptyToNull(trip.sessionId);
        // isValid false wins over the trip type; Bicycle and Transit count as non-driving, and
        // every other type counts as a drive.
        driveInfo.driveType = trip.isValid == false ? GallevoDriveType.INVALID :
                trip.tripTypeV2 == TripType.Bicycle || trip.tripTypeV2 == TripType.Transit ?
                        GallevoDriveType.NON_DRIVING : GallevoDriveType.DRIVE;
        // Only the Driver and Passenger trip types set a user mode; all other types leave it null.
        driveInfo.userMode = trip.tripTypeV2 == TripType.Driver ? GallevoUserMode.DRIVER :
                trip.tripTypeV2 == TripType.Passenger ? GallevoUserMode.PASSENGER : null;
        // Only MountState.Mount maps to MOUNT; Unknown and every other state map to UNKNOWN.
        driveInfo.phonePosition =
                trip.phonePosition == MountState.Unknown ? PhonePosition.UNKNOWN
                        : trip.phonePosition == MountState.Mount ? PhonePosition.MOUNT
                                : PhonePosition.UNKNOWN;
        driveInfo.insurancePeriod = TripUtil.toInsurancePeriod(trip.insurancePeriod);

        if (driveInfo.driveType == GallevoDriveType.INVALID) {
            return;
        }

        driveInfo.distanceMeters = trip.distance;
        driveInfo.averageSpeed = trip.averageSpeed;
        driveInfo.maxSpeed = trip.maxSpeed;


        // construct event and trip waypoints
        List<TripTrail> tripTrail = tripSummary.tripTrail;
        List<Event> events = tripSummary.events;
        ArrayList<LocationPointWithTimestamp> waypoints = new ArrayList<>();
        // Each trail point becomes a waypoint with its own timestamp.
        for (TripTrail tripTrailItem : tripTrail) {
            LocationPointWithTimestamp locationPointWithTimestamp =
                    new LocationPointWithTimestamp(new LocationPoint(tripTrailItem.latitude,
                            tripTrailItem.longitude), tripTrailItem.timestamp);
            waypoints.add(locationPointWithTimestamp);
        }

        // Each prod event adds two waypoints, its start and its end, so a trail of 10 points with
        // 3 prod events gives 16 waypoints.
        for (Event event : events) {
            if (!event.prod) {
                // skip non prod events
                continue;
            }
            LocationPointWithTimestamp locationPointWithTimestampStart =
                    new LocationPointWithTimestamp(new LocationPoint(event.latitudeStart,
                            event.longitudeStart), event.timestamp);
            waypoints.add(locationPointWithTimestampStart);

            LocationPointWithTimestamp locationPointWithTimestampEnd =
                    new LocationPointWithTimestamp(new LocationPoint(event.latitudeEnd,
                            event.longitudeEnd), event.timestampEnd);
            waypoints.add(locationPointWithTimestampEnd);
        }

        // Sorting mixes trail points and event endpoints into one sequence ordered by
        // TimestampComparator.
        Collections.sort(waypoints, new TimestampComparator());
        driveInfo.waypoints = waypoints;

        if (driveInfo.driveType != GallevoDriveType.DRIVE) {
            return;
        }

        // Events whose type has no public mapping are skipped, so driveInfo.events can hold fewer
        // entries than the prod events.
        for (Event event : tripSummary.events) {
            if (!event.prod) {
                // skip non prod events
                continue;
            }

            GallevoEventType gallevoEventType = EventTypeMapper.toGallevoEventType(event.eventType);
            if (gallevoEventType == null) {
                continue;
            }

            GallevoEvent gallevoEvent = new GallevoEvent();
            gallevoEvent.eventType = gallevoEventType;
            gallevoEvent.startTimestampMillis = event.timestamp;
            gallevoEvent.endTimestampMillis = event.timestampEnd;
            gallevoEvent.startLocation = new LocationPoint(event.latitudeStart, event.longitudeStart);
            gallevoEvent.endLocation = new LocationPoint(event.latitudeEnd, event.longitudeEnd);

            // Event types not handled in the switch below keep NOT_AVAILABLE severity.
            GallevoEventSeverity gallevoEventSeverity = GallevoEventSeverity.NOT_AVAILABLE;
            switch (event.eventType) {
                case HardBrake:
                    // For hard brakes the stored severity number is turned into an
                    // AvailabilityLevel, and its three levels map one-to-one onto the public
                    // severities.
                    AvailabilityLevel brakeLevel = AvailabilityLevel.findByValue(event.severity);
                    switch (brakeLevel) {
                        case NOT_AVAILABLE:
                            gallevoEventSeverity = GallevoEventSeverity.NOT_AVAILABLE;
                            break;
                        case LOW:
                            gallevoEventSeverity = GallevoEventSeverity.LOW;
                            break;
                        case HIGH:
                            gallevoEventSeverity = GallevoEventSeverity.HIGH;
                            break;
                        default:
                            ErrorLogger.reportError(new IllegalStateException("Unknown severity: " + brakeLevel.name()));
                            break;
                    }
                    break;
                case AggressiveAcceleration:
                    try {
                        JSONObject jsonData = new JSONObject(event.data);
                        if (jsonData.has("magnitude_mps2")) {
                            // The magnitude's absolute value is compared with 4.4: -5.0 gives 5.0
                            // and HIGH, while 3.0 gives LOW. If the key is missing the result is
                            // NOT_AVAILABLE, and a JSON parse failure also leaves NOT_AVAILABLE.
                            gallevoEventSeverity = (Math.abs(jsonData.getDouble("magnitude_mps2")) > 4.4)
                                    ? GallevoEventSeverity.HIGH : GallevoEventSeverity.LOW;
                        } else {
                            gallevoEventSeverity = GallevoEventSeverity.NOT_AVAILABLE;
                        }
                    } catch (JSONException ex) {
                        SdkLogger.logDebug("PublicAPIUtility", "getSeverity", "Error parsing event.data %s", ex.toString());
                        ErrorLogger.reportError(ex);
                    }
                    break;
            }
            gallevoEvent.severity = gallevoEventSeverity;

            if (gallevoEventType == GallevoEventType.SPEEDING) {
                // parse SpeedingEvent
                try {
                    JSONObject speedingData = new JSONObject(event.data);
                    gallevoEvent.speedingInfo = gallevoEvent.new SpeedingInfo();
                    // speed data comes in miles/hour and is converted to meters/second
                    gallevoEvent.speedingInfo.speedLimit =
                            speedingData.has("speed_limit_mph") ?
                                    speedingData.getDouble("speed_limit_mph") * 0.4469444444444444 : -1.0;
                    gallevoEvent.speedingInfo.maxSpeed =
                            speedingData.has("max_user_speed_mph") ?
                                    speedingData.getDouble("max_user_speed_mph") * 0.4469444444444444 : -1.0;
                    gallevoEvent.speedingInfo.avgSpeed =
                            speedingData.has("user_speed_mph") ?
                                    speedingData.getDouble("user_speed_mph") * 0.4469444444444444 : -1.0;

                } catch (JSONException ex) {
                    SdkLogger.logDebug("PublicAPIUtility", "getGallevoEvent", "Error parsing speeding event.data %s", ex.toString());
                    ErrorLogger.reportError(ex);
                }
            } else if (gallevoEventType == GallevoEventType.HARD_TURN) {
                // parse HarshTurnEvent
                try {
                    // The JSON key and the mapping from the turn-type string to a numeric code
                    // both come from the native library; fromCode then turns the code into
                    // HARD_LEFT or HARD_RIGHT.
                    String eventDataJsonString = new JSONObject(event.data).get(cdetectorlibJNI.CHardTurnEvent_turnTypeKey()).toString();
                    // fromCode throws IllegalArgumentException for an unknown code, and that is
                    // not caught by the JSONException handler here.
                    SdkUtils.HardTurnType hardTurnType = SdkUtils.HardTurnType.fromCode(cdetectorlibJNI.CHardTurnEvent_turnTypeFromString(eventDataJsonString));
                    switch (hardTurnType) {
                        case HARD_LEFT:
                            gallevoEvent.turnDirection = GallevoTurnDirection.LEFT;
                            break;
                        case HARD_RIGHT:
                            gallevoEvent.turnDirection = GallevoTurnDirection.RIGHT;
                            break;
                    }
                } catch (JSONException ex) {
                    SdkLogger.logDebug("PublicAPIUtility", "getGallevoEvent", "Error parsing hard turn event.data %s", ex.toString());
                    ErrorLogger.reportError(ex);
                }
            }
            if (gallevoEvent != null) {
                driveInfo.events.add(gallevoEvent);
            }
        }

        TripInsight tripInsight = tripSummary.tripInsight;
        if (tripInsight != null) {
            // Ratings are set only when an insight exists; without one, eventRatings keeps
            // whatever values it already had.
            driveInfo.eventRatings.aggressiveAccelerationRating = EventManagerUtil.toPublicStarRating(tripInsight.rapidAccelerationRating);
            driveInfo.eventRatings.hardBrakeRating = EventManagerUtil.toPublicStarRating(tripInsight.hardBrakeRating);
            driveInfo.eventRatings.hardTurnRating = EventManagerUtil.toPublicStarRating(tripInsight.hardTurnRating);
            driveInfo.eventRatings.speedingRating = EventManagerUtil.toPublicStarRating(tripInsight.overSpeedingRating);
            driveInfo.eventRatings.phoneHandlingRating = EventManagerUtil.toPublicStarRating(tripInsight.phoneUseRating);
        }

        // gallevoScore is a fraction scaled to 0–100, for example 0.876 becomes 88. A negative
        // score or missing insight gives -1.
        driveInfo.score.gallevoScore = (tripInsight != null && tripInsight.gallevoScore >= 0)
                ? (int) Math.round(tripInsight.gallevoScore * 100) : -1;
    }

    /**
     * Sets the same fixed headers as addHTTPHeaders on an HttpsURLConnection and then applies the
     * extra headers. setRequestProperty replaces earlier values, so an extra header with the same
     * name as a fixed one overrides it.
     */
    public static void addHTTPHeadersShared(Context context, HttpsURLConnection connection, String sdkKey, Headers headers) {

        // add sdk key
        connection.setRequestProperty("Authorization", "SDKKEY " + sdkKey);

        // add build number
        connection.setRequestProperty("X-Build-Number", "android-5.10.0");

        // add device type
        connection.setRequestProperty("X-Device-Type", Build.MANUFACTURER + "-" + Build.MODEL);

        // add Os version
        connection.setRequestProperty("X-Device-Os-Version", Integer.toString(Build.VERSION.SDK_INT));

        // add country code
        connection.setRequestProperty("X-Country-Code", TripUtil.getNetworkCountry(context));

        String packageName = context.getPackageName();

        // add package name
        connection.setRequestProperty("X-App-Bundle-Id", packageName);

        // add app version
        connection.setRequestProperty("X-App-Version", getAppVersion(context, packageName));

        // Extra headers are optional; a null Headers adds nothing.
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                connection.setRequestProperty(headers.name(i), headers.value(i));
            }
        }
    }

    public static boolean columnExists(SQLiteDatabase db, String table, String column) {
        boolean columnExists = false;
        String queryString = "PRAGMA table_info(" + table + ")";
        Cursor cursor = db.rawQuery(queryString, null);
        try {
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
            // never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String columnName = cursor.getString(1);
                if (column.equals(columnName)) {
                    columnExists = true;
                    break;
                }
                cursor.moveToNext();
            }
        } finally {
            // Closed in finally so that the cursor is released even if reading a row throws.
            cursor.close();
        }
        return columnExists;
    }

    /**
     * Throws IllegalStateException with a formatted message when the expression is false. Only
     * "%s" placeholders are filled, in order; extra arguments go at the end in brackets. For
     * example template "a %s b" with args 1 and 2 gives "a 1 b [2]". A null template becomes
     * "null".
     */
    public static void checkArgument(
            boolean expression,
            @javax.annotation.Nullable String errorMessageTemplate,
            @javax.annotation.Nullable Object... errorMessageArgs) {
        if (!expression) {
            String template = String.valueOf(errorMessageTemplate);
            Object[] args = errorMessageArgs;
            // Starting capacity is the template length plus 16 per argument, which only sizes the
            // builder and does not limit the message.
            int builderLength = template.length() + (args.length * 16);
            StringBuilder builder = new StringBuilder(builderLength);
            int templateIdx = 0;
            int argIdx;
            for (argIdx = 0; argIdx < args.length; argIdx++) {
                int placeholderStart = template.indexOf("%s", templateIdx);
                if (placeholderStart == -1) {
                    break;
                }
                builder.append(template.substring(templateIdx, placeholderStart));
                builder.append(args[argIdx]);
                // Skipping two characters jumps past the "%s" just filled, so the next search
                // starts after it.
                templateIdx = placeholderStart + 2;
            }
            // Whatever follows the last filled placeholder is copied as it is, including any "%s"
            // left without an argument.
            builder.append(template.substring(templateIdx));

            // if we couldn't match all the placeholders but we do have arguments, add them to the end.
            if (argIdx < args.length) {
                builder.append(" [");
                builder.append(args[argIdx++]);
                while (argIdx < args.length) {
                    builder.append(", ");
                    builder.append(args[argIdx++]);
                }
                builder.append(']');
            }
            throw new IllegalStateException(builder.toString());
        }
    }

    /**
     * Fills driveInfo from a drive_end or drive_analyzed intent by loading that driver's
     * DataStore. It returns true once the fill has run, and false for other actions or when no
     * DataStore exists for the driver.
     */
    public static boolean processDriveIntent(Intent intent, DriveInfo driveInfo) {
        if ("com.gallevo.sdk.drive_end".equals(intent.getAction())
                || "com.gallevo.sdk.drive_analyzed".equals(intent.getAction())) {
            Trip trip = intent.getParcelableExtra("data");
            String driverId = intent.getStringExtra("driver_id");
            DataStore dataStore = DataStore.getInstance(driverId);
            if (dataStore != null) {
                try {
                    // Reads are expected on the main thread, and allowMainThreadRead lets the
                    // DataStore serve them there while the summary is built.
                    assertOnLooper(Looper.getMainLooper());
                    dataStore.allowMainThreadRead = true;
                    fillDriveInfo(TripUtil.buildTripSummary(trip, dataStore), driveInfo);
                    return true;
                } finally {
                    assertOnLooper(Looper.getMainLooper());
                    dataStore.allowMainThreadRead = false;
                }
            }
        }
        return false;
    }

    /**
     * Adds the same fixed header set as addHTTPHeadersShared to an OkHttp request. addHeader
     * appends, so calling this twice on one builder sends each header twice.
     */
    public static void addHTTPHeaders(Context context, Request.Builder builder, String sdkKey) {
        builder.addHeader("Authorization", "SDKKEY " + sdkKey);
        builder.addHeader("X-Build-Number", "android-5.10.0");
        builder.addHeader("X-Device-Type", Build.MANUFACTURER + "-" + Build.MODEL);
        builder.addHeader("X-Device-Os-Version", Integer.toString(Build.VERSION.SDK_INT));
        builder.addHeader("X-Country-Code", TripUtil.getNetworkCountry(context));
        builder.addHeader("X-App-Bundle-Id", context.getPackageName());
        builder.addHeader("X-App-Version", getAppVersion(context, context.getPackageName()));
    }

    /**
     * Writes the bytes, appending or overwriting as chosen, then flushes. A failed write
     * propagates as IOException, while a failure in close afterwards is ignored.
     */
    public static void writeBytes(File file, byte[] bytes, boolean append) throws IOException {
        FileOutputStream outStream = new FileOutputStream(file, append);
        try {
            outStream.write(bytes);
            outStream.flush();
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    public static TripStartDetectionModeAndroid getMode(TripDetectionSdkConfig phoneConfig) {
        // A missing config or a missing mode falls back to the Default detection mode.
        return phoneConfig != null && phoneConfig.tripStartDetectionModeAndroid != null
                ? phoneConfig.tripStartDetectionModeAndroid : TripStartDetectionModeAndroid.Default;
    }

    public static AccidentInfo getAccidentInfo(Intent intent) {
        // Reads the parcel only for the accident action set by accidentIntent; other intents give
        // null.
        if ("com.gallevo.sdk.accident".equals(intent.getAction())) {
            return intent.getParcelableExtra("data");
        }
        return null;
    }

    @Nullable
    public static SdkKey parseSdkKey(SdkConfig sdkConfig) {
        // Decodes the SDK key stored in the config; any decode failure is handled in parse and
        // gives null.
        return SdkUtils.parse(sdkConfig.sdkKey);
    }

    public static void writeToSdkFile(Context context, String filename, byte[] bytes) throws IOException {
        File sdkDirectory = new File(context.getFilesDir(), "com.gallevo.sdk");
        // Unlike getSdkDirectory this creates the directory first. If creation fails, the
        // FileOutputStream below throws FileNotFoundException to the caller.
        if (!sdkDirectory.exists()) {
            sdkDirectory.mkdirs();
        }
        File file = new File(sdkDirectory, filename);
        // Opened without append, so an existing file of that name is replaced.
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            outStream.write(bytes);
            outStream.flush();
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    public static void deleteFilesWithPrefix(File directory, String prefix) {
        // A null or empty prefix deletes nothing. Every name starts with "", so an empty prefix
        // would otherwise match all files.
        if (prefix != null && !prefix.equals("") && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                // Only regular files directly inside the directory are removed; subdirectories and
                // their contents are left alone, and failed deletions are logged.
                if (file.isFile() && file.getName().startsWith(prefix) && !file.delete()) {
                    SdkLogger.logDebug("FileIOUtil", "deleteFileWithPrefix",
                            "Deletion failed for file: " + file.getName());
                }
            }
        }
    }

    public static void logResultForUser(GallevoOperationResult result) {
        // Successful results are not logged; failures are logged at error level with the result's
        // own message.
        if (!result.isSuccess()) {
            SdkLogger.logError("PublicAPIUtility", "maybeLogResultForUser", result.getErrorMessage());
        }
    }

    public static GallevoAuthenticateResponse authenticateSdk(Context context, GallevoConfiguration configuration, String vehicleId) {
        // Allows the single retry inside getAuthResponse for a 401 or a decryption failure.
        boolean retry = true;
        final HttpResponse response =
                getAuthResponse(context, configuration.getSdkKey(), configuration.getDriverId(), vehicleId,
                        configuration.getDriverAttributes().getServiceLevel(), retry);
        // Only a 200 body is passed on; every other status leaves the response bytes null.
        byte[] responseBytes = (response.statusCode == HttpURLConnection.HTTP_OK) ? response.body : null;
        // 401 and 403 are not logged as a key failure here; they are passed on in the status code
        // instead.
        if (responseBytes == null && HttpURLConnection.HTTP_UNAUTHORIZED != response.statusCode
                && HttpURLConnection.HTTP_FORBIDDEN != response.statusCode) {
            SdkLogger.logError("PublicAPIUtility", "getAuthenticateSDKResponse", "Failed to verify SDK api key.");
        }

        GallevoAuthenticateResponse authenticateResponse = new GallevoAuthenticateResponse(responseBytes, response.statusCode);
        // Marked as coming from the network, so it can be told apart from responses that were not
        // fetched.
        authenticateResponse.isNetworkResponse = true;
        return authenticateResponse;
    }

    /**
     * Two configurations are the same when SDK key, driver id and service level all match. Either
     * one being null gives false, and other driver attributes are not compared.
     */
    public static boolean isSameConfiguration(GallevoConfiguration configuration, GallevoConfiguration otherConfiguration) {
        return configuration != null && otherConfiguration != null
                && configuration.getSdkKey().equals(otherConfiguration.getSdkKey())
                && configuration.getDriverId().equals(otherConfiguration.getDriverId())
                && otherConfiguration.getDriverAttributes().getServiceLevel()
                .equals(configuration.getDriverAttributes().getServiceLevel());
    }

    public static boolean deleteRecursively(File fileOrDirectory) {
        // Children are deleted first because a non-empty directory cannot be deleted. For a plain
        // file listFiles returns null and only the file itself is deleted.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }

        // The result reflects only the top-level delete; failures on children are not reported,
        // but they make this delete fail for a directory left non-empty.
        return fileOrDirectory.delete();
    }

    /**
     * Maps the native library's hard-turn codes onto two constants whose codes follow declaration
     * order: HARD_LEFT is 0 and HARD_RIGHT is 1.
     */
    public enum HardTurnType {
        HARD_LEFT, HARD_RIGHT;

        /**
         * Each constant takes the next value from the counter as it is constructed. The counter
         * sits in a nested class so that its static field is set up before the enum constants read
         * it.
         */
        public final int code = Counter.next++;

        HardTurnType() {
        }

        /**
         * Returns the constant with the given code, for example 1 gives HARD_RIGHT. It tries the
         * array slot at that index first and then scans all constants. A code with no match, such
         * as 5 or -1, throws IllegalArgumentException.
         */
        public static HardTurnType fromCode(int code) {
            Object[] enumerated = getInstanceArray(HardTurnType.class);

            // Common case.
            if (code < (enumerated != null ? enumerated.length : 0) && (code >= 0)) {
                // The fast path returns the slot only when its code equals the index, which holds
                // while codes follow declaration order from 0.
                if (((HardTurnType) enumerated[code]).code == code) {
                    return (HardTurnType) enumerated[code];
                }
            }

            for (Object value : getInstanceArray(HardTurnType.class)) {
                if (((HardTurnType) value).code == code) {
                    return (HardTurnType) value;
                }
            }

            throw new IllegalArgumentException("No enum "
                    + HardTurnType.class + " with value " + code);
        }

        private static Object[] getInstanceArray(Class<?> cls) {
            // getEnumConstants returns a fresh copy on each call, so the arrays here cannot change
            // the constants.
            return cls.getEnumConstants();
        }

        private static class Counter {
            public static int next = 0;
        }
    }

    /**
     * The event detectors the config enables: one per entry of enabled_events (event type to
     * detector id). Empty for a missing config.
     */
    public static List<EnabledEventDetector> getEnabledEvents(EventDetectionConfig config) {
        List<EnabledEventDetector> detectors = new ArrayList<>();
        if (config == null || config.enabledEvents == null) {
            return detectors;
        }
        for (Map.Entry<EventType, String> entry : config.enabledEvents.entrySet()) {
            EnabledEventDetector.EnabledEventDetectorBuilder builder =
                    new EnabledEventDetector.EnabledEventDetectorBuilder();
            builder.eventType = entry.getKey();
            builder.eventDetectorId = entry.getValue();
            // Every detector built here is marked prod, whatever its event type.
            builder.isProd = true;
            detectors.add(builder.build());
        }
        return detectors;
    }

    /**
     * The stored setup is whole: both setup flags are set and a configuration is stored.
     */
    public static boolean isStoreConsistent(SharedPreferenceStore store) {
        // The setup flag is checked first, and the stored configuration is read only when that
        // flag is set.
        return store.isSdkSetupInternally() && store.getConfiguration() != null;
    }

    /**
     * False when no SDK config is stored, or the stored one does not carry a schema version (it
     * was written before schema versions were sent, so it must be fetched again).
     */
    public static boolean isSdkConfigSchemaVersionValid(SharedPreferenceStore store) {
        SdkConfig sdkConfig = store.getSdkConfig();
        // A null config and a null version both give false, while any non-null version, including
        // 0, counts as valid.
        return sdkConfig != null && sdkConfig.schemaVersion != null;
    }
}
