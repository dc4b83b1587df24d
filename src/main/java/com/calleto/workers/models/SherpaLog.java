package com.calleto.workers.models;

import android.content.Context;
import android.location.LocationManager;

import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.gallevo.sdk.Gallevo;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Android-side logging for diagnostics. */
public class SherpaLog extends RealmObject {
    // Types of events to be logged.
    public static String EVENT_LOGIN = "LOGIN";
    public static String EVENT_LOGOUT = "LOGOUT";
    public static String EVENT_SIGNUP = "SIGNUP";
    public static String EVENT_REBOOT = "REBOOT";
    public static String EVENT_LOW_BATTERY = "LOW_BATTERY";
    public static String EVENT_START_GALLEVO = "ZSTART";
    public static String EVENT_STOP_GALLEVO = "ZSTOP";
    public static String EVENT_HEARTBEAT = "HEARTBEAT";
    public static String EVENT_LOCATION_DISABLED = "LOCATION_DISABLED";
    public static String EVENT_LAUNCH_APP = "LAUNCH";

    private int userId;                     // User ID at the time of log event
    private long timestamp;                 // Time in milliseconds when log is recorded
    private String event;                   // One of the EVENT_ values describing the log event
    private String appVersion;              // App version when the log is recorded
    private boolean isLocationOn;           // True if and only if device location is on.
    private String gallevoVersion;         // SDK version when the log is recorded
    private String gallevoInternalState;   // Description of Gallevo internal state
    private boolean isGallevoSettingOn;    // True if and only if the Gallevo preference is true in SharedPrefHelper
    private boolean isGallevoRunning;      // True if and only if Gallevo SDK is running
    private boolean isMatchingIds;          // True if and only if Zendriver ID and user ID match
    private boolean isIdNonZero;            // True if and only if Zendriver ID is not 0

    public SherpaLog() {}

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setIsLocationOn(boolean locationOnValue) {
        isLocationOn = locationOnValue;
    }

    public boolean isLocationOn() {
        return isLocationOn;
    }

    public void setUserId(int id) {
        userId = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setGallevoVersion(String version) {
        gallevoVersion = version;
    }

    public String getGallevoVersion() {
        return gallevoVersion;
    }

    public void setIsGallevoSettingOn(boolean preferenceValue) {
        isGallevoSettingOn = preferenceValue;
    }

    public boolean isGallevoSettingOn() {
        return isGallevoSettingOn;
    }

    public void setIsGallevoRunning(boolean isRunning) {
        isGallevoRunning = isRunning;
    }

    public boolean isGallevoRunning() {
        return isGallevoRunning;
    }

    public void setIsMatchingIds(boolean isMatching) {
        isMatchingIds = isMatching;
    }

    public boolean isMatchingIds() {
        return isMatchingIds;
    }

    public void setIsIdNonZero(boolean isNonZero) {
        isIdNonZero = isNonZero;
    }

    public boolean isIdNonZero() {
        return isIdNonZero;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setEvent(String message) {
        event = message;
    }

    public String getEvent() {
        return event;
    }

    public void setGallevoInternalState(String state) {
        gallevoInternalState = state;
    }

    public String getGallevoInternalState() {
        return gallevoInternalState;
    }

    /**
     * Logged in means an API key is present and the user ID is nonzero. It is read when
     * serializing, so is_login reflects the current state, not the state when the entry was
     * recorded.
     */
    private static Boolean isLoggedIn(Context context) {
        return SharedPrefHelper.getApiKey(context) != null &&
                SharedPrefHelper.getUserId(context) != 0;
    }

    /** Serialize the properties of a given SherpaLog entry as a JsonString. */
    public static String getAsJsonString(SherpaLog sherpaLog) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sherpaLog.getTimestamp());
        // 12-hour clock with an AM/PM marker, in the device's default time zone, so 14:05 formats
        // as "02:05PM".
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy hh:mma", Locale.US);
        String formattedDate = sdf.format(c.getTime());

        Context context = SherpaApplication.getAppContext();
        JSONObject masterJsonObject = new JSONObject();
        try {
            masterJsonObject.put("timestamp", formattedDate);
            masterJsonObject.put("event", sherpaLog.getEvent());
            JSONObject eventDetailJsonObject = new JSONObject();
            eventDetailJsonObject.put("user_id", sherpaLog.getUserId());
            eventDetailJsonObject.put("gallevo_version", sherpaLog.getGallevoVersion());
            eventDetailJsonObject.put("is_login", isLoggedIn(context));
            eventDetailJsonObject.put("location_on", sherpaLog.isLocationOn());
            eventDetailJsonObject.put("tracking_on", sherpaLog.isGallevoSettingOn());
            eventDetailJsonObject.put("gallevo_setup", sherpaLog.isGallevoRunning());
            eventDetailJsonObject.put("gallevo_state", sherpaLog.getGallevoInternalState());
            eventDetailJsonObject.put("ids_match", sherpaLog.isMatchingIds());
            eventDetailJsonObject.put("id_non_zero", sherpaLog.isIdNonZero());
            eventDetailJsonObject.put("app_version", sherpaLog.getAppVersion());
            masterJsonObject.put("event_detail", eventDetailJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return masterJsonObject.toString();
    }

    /** Record a new SherpaLog entry for the given event. */
    public static void create(String eventName) {
        Context appContext = SherpaApplication.getAppContext();
        // Realm must be initialised before Realm.getInstance is called.
        Realm.init(appContext);
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        // Get the most recent zendriver id
        Integer zendriverId = SharedPrefHelper.getZendriverId(appContext);

        // deleteRealmIfMigrationNeeded wipes the whole "calleto_realm" file whenever the
        // schema changes without a migration. That loses every stored log and every other object
        // in it.
        Realm realm = Realm.getInstance(
                new RealmConfiguration.Builder()
                        .deleteRealmIfMigrationNeeded()
                        .schemaVersion(SherpaApplication.realmVersion)
                        .name("calleto_realm")
                        .build());
        // createObject only works inside a write transaction. The new entry and any expiry
        // deletions become visible together at commit.
        realm.beginTransaction();
        SherpaLog sherpaLog = realm.createObject(SherpaLog.class);
        sherpaLog.setTimestamp(new Date().getTime());
        sherpaLog.setGallevoVersion(Gallevo.getBuildVersion());
        sherpaLog.setUserId(SharedPrefHelper.getUserId(appContext));
        // Only the GPS provider is checked, so network-only location is recorded as off.
        sherpaLog.setIsLocationOn(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        sherpaLog.setIsGallevoSettingOn(SharedPrefHelper.getGallevoEnabled(appContext));
        sherpaLog.setIsGallevoRunning(Gallevo.isSDKSetup(appContext));
        // The Integer is unboxed here, so the two IDs are compared by value.
        sherpaLog.setIsMatchingIds(SharedPrefHelper.getUserId(appContext) == zendriverId);
        sherpaLog.setIsIdNonZero(zendriverId != 0);
        sherpaLog.setAppVersion("37.0");
        sherpaLog.setEvent(eventName);

        // Expired entries are purged only when a heartbeat is logged, so entries pile up between
        // heartbeats. The cutoff is 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, computed as a long.
        if (eventName.equals(SherpaLog.EVENT_HEARTBEAT)) {
            // Remove expired logs
            long expiryDate = new Date().getTime() - 1000l * 60 * 60 * 24 * 7; // 7 days
            realm.where(SherpaLog.class)
                    .lessThan("timestamp", expiryDate)
                    .findAll()
                    .deleteAllFromRealm();
        }
        realm.commitTransaction();
        RealmResults<SherpaLog> results = realm.where(SherpaLog.class).findAll();
        realm.close();
    }
}
