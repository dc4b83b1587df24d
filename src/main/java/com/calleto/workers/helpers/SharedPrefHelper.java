/*
 * Stores and reads the app's per-user settings and session data as key/value pairs in one private
 * SharedPreferences file. Static getter and setter pairs open that file by name on each call. Each
 * getter supplies its own default when the key is absent, and each setter writes with apply(), so
 * later getters see the new value at once while the disk write finishes in the background. logout
 * resets a chosen group of session keys in one batch. The category lists are kept as single
 * comma-joined strings that the getters split back into lists, falling back to string-array
 * resources when nothing is stored.
 */
package com.calleto.workers.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.calleto.workers.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared Preferences helper
 */
public class SharedPrefHelper {

    /**
     * Resets session and account keys in one editor batch, so a single apply() commits them
     * together. For the numeric and boolean keys it writes back the same values their getters use
     * as defaults, such as avg_mpg 20 and avg_gas_price "4.55". Keys not listed keep their values,
     * including email, phone, is_premium, tutorial_complete, on_board_complete and the category
     * lists. No getter in this class reads waiting_list, in_drive, user_signed_in,
     * invitation_code, the invitation counters or route_max_range.
     */
    public static void logout(Context context){
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Passing null to putString removes the key instead of storing null. After logout,
        // getApiKey and getReferralCode therefore return null, and getUsername, getUserFirstName
        // and getUserLastName return "".
        editor.putString("api_key", null);
        editor.putString("username", null);
        editor.putInt("user_id", 0);
        editor.putInt("zendriver_id", 0);
        editor.putBoolean("gallevo_enabled", false);
        editor.putString("referral_code", null);
        editor.putInt("avg_mpg", 20);
        editor.putString("avg_gas_price", "4.55");
        editor.putBoolean("notification_shown", false);
        editor.putString("first_name", null);
        editor.putString("last_name", null);
        editor.putBoolean("user_signed_in", false);
        // waiting_list is set to true here rather than cleared or set to false.
        editor.putBoolean("waiting_list", true);
        editor.putBoolean("in_drive", false);
        editor.putString("invitation_code", null);
        // -1 is written for both invitation counters, while route_max_range is set to 10; no
        // getter in this class reads these values back.
        editor.putInt("remaining_invitation_codes", -1);
        editor.putInt("used_invitation_codes", -1);
        editor.putInt("route_max_range", 10);
        editor.putBoolean("is_expired", false);
        editor.putInt("clicked_ads", 0);
        // apply() updates the in-memory map immediately and writes to disk asynchronously, so a
        // getter called right after logout already sees the reset values.
        editor.apply();
    }

    /**
     * Defaults to true, unlike most boolean flags here, so a never-written flag reports location
     * as granted.
     */
    public static Boolean getLocationGranted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("location_granted", true);
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException.
     * The same holds for every setter in this class that takes a Boolean, Integer or Double.
     */
    public static void setLocationGranted(Context context, Boolean bool) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("location_granted", bool);
        editor.apply();
    }

    /**
     * False until setTutorialComplete stores true. logout does not reset this key, so it survives
     * a sign-out.
     */
    public static Boolean getTutorialComplete(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("tutorial_complete", false);
    }

    public static void setTutorialComplete(Context context, Boolean bool) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("tutorial_complete", bool);
        editor.apply();
    }

    /**
     * False until set. logout leaves this key untouched, like the tutorial flag.
     */
    public static Boolean getOnBoardComplete(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("on_board_complete", false);
    }

    public static void setOnBoardComplete(Context context, Boolean bool) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("on_board_complete", bool);
        editor.apply();
    }

    /**
     * Returns "" both when the name was never stored and after logout removed it, so this value
     * alone cannot tell those two cases apart.
     */
    public static String getUsername(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getString("username", "");
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.apply();
    }

    /**
     * Uses a null default, unlike getUsername's "", so a null result means no key is stored, for
     * example after logout.
     */
    public static String getApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getString("api_key", null);
    }

    public static void setApiKey(Context context, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("api_key", apiKey);
        editor.apply();
    }

    /**
     * Returns 0 both before any id is stored and after logout, which writes 0 explicitly.
     */
    public static int getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getInt("user_id", 0);
    }

    public static void setUserId(Context context, int userId) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_id", userId);
        editor.apply();
    }

    /**
     * Primitive boolean with a false default. logout does not touch this key.
     */
    public static boolean getGeico(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("geico_section", false);
    }

    public static void setGeico(Context context, Boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("geico_section", flag);
        editor.apply();
    }

    /**
     * False until set. logout leaves this flag and the related user id, device id and score keys
     * further down untouched.
     */
    public static boolean getArity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("arity", false);
    }

    public static void setArity(Context context, Boolean driveEnabled) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("arity", driveEnabled);
        editor.apply();
    }

    /**
     * False until set, and not reset by logout.
     */
    public static boolean getForceMigration(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("force_migration", false);
    }

    public static void setForceMigration(Context context, Boolean toggle) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("force_migration", toggle);
        editor.apply();
    }

    /**
     * Returns a boxed Boolean, but getBoolean yields a primitive, so the result is never null.
     * logout writes false to this key.
     */
    public static Boolean getGallevoEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("gallevo_enabled", false);
    }

    public static void setGallevoEnabled(Context context, Boolean gallevoEnabled) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("gallevo_enabled", gallevoEnabled);
        editor.apply();
    }
    /**
     * Defaults to true, so a never-written flag reads as enabled. logout resets the enabled flag
     * above but leaves this one alone.
     */
    public static Boolean getGallevoForegroundEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("gallevo_foreground_enabled", true);
    }

    public static void setGallevoForegroundEnabled(Context context, Boolean gallevoForegroundEnabled) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("gallevo_foreground_enabled", gallevoForegroundEnabled);
        editor.apply();
    }

    /**
     * Returns a boxed Integer that is never null: 0 when unset or after logout.
     */
    public static Integer getZendriverId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getInt("zendriver_id", 0);
    }

    public static void setZendriverId(Context context, Integer zendriverId) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("zendriver_id", zendriverId);
        editor.apply();
    }

    /**
     * Defaults to 20, the same value logout writes back.
     */
    public static Integer getAvgMpg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getInt("avg_mpg", 20);
    }

    public static void setAvgMpg(Context context, Integer avgMpg) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("avg_mpg", avgMpg);
        editor.apply();
    }

    /**
     * The price is kept as text and parsed on every read. A stored "3.9" returns 3.9, and a
     * missing key falls back to "4.55", giving 4.55. Within this class only setAvgGasPrice and
     * logout write this key, and both write text that parseDouble accepts.
     */
    public static Double getAvgGasPrice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        String avgGasPrice = prefs.getString("avg_gas_price", "4.55");
        return Double.parseDouble(avgGasPrice);
    }

    /**
     * Writes Double.toString of the value, so 4.0 becomes "4.0". Double.toString followed by
     * parseDouble returns exactly the same double. A null argument throws NullPointerException
     * before anything is put.
     */
    public static void setAvgGasPrice(Context context, final Double avgGasPrice) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("avg_gas_price", avgGasPrice.toString());
        editor.apply();
    }

    /**
     * Null is accepted here and removes the key, so getReferralCode returns null afterwards.
     */
    public static void setReferralCode(Context context, String code) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("referral_code", code);
        editor.apply();
    }

    /**
     * Null default. logout removes the key, so null is also returned after sign-out.
     */
    public static String getReferralCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getString("referral_code", null);
    }

    public static void setNotificationShown(Context context, Boolean bool){
        SharedPreferences sharedPrefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("notification_shown", bool);
        editor.apply();
    }

    /**
     * False until setNotificationShown stores true. logout sets it back to false.
     */
    public static Boolean getNotificationShown(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("notification_shown", false);
    }

    /**
     * Passing null removes the key, so getUserFirstName then returns "" rather than null.
     */
    public static void setUserFirstName(Context context, String firstName) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("first_name", firstName);
        editor.apply();
    }

    /**
     * Returns "" when absent. logout removes both first and last name.
     */
    public static String getUserFirstName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getString("first_name", "");
    }

    public static void setUserLastName(Context context, String lastName) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_name", lastName);
        editor.apply();
    }

    public static String getUserLastName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getString("last_name", "");
    }

    /**
     * The email and phone keys are not included in logout, so they keep their values across a
     * sign-out.
     */
    public static void setUserEmail(Context context, String email) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", email);
        editor.apply();
    }

    /**
     * Returns "" when no email has been stored.
     */
    public static String getUserEmail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getString("email", "");
    }

    public static void setUserPhone(Context context, String phone) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone", phone);
        editor.apply();
    }

    /**
     * Returns "" when no phone number has been stored.
     */
    public static String getUserPhone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getString("phone", "");
    }

    /**
     * True means the user chose miles, false means the other unit. Once stored, this choice
     * overrides the locale-based default in the getter.
     */
    public static void setMileageTrackingUnit(Context context, Boolean isMileageInMiles) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("in_miles", isMileageInMiles);
        editor.apply();
    }

    /**
     * With no stored value, the default is computed from the device locale on each call. A country
     * of "US" gives true and "GB" gives false, and the comparison ignores case. This is the same
     * test isUSLocale makes.
     */
    public static boolean getMileageTrackingUnit(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("in_miles", Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()));
    }

    /**
     * Joins the list into one comma-separated string. A null list makes StringUtils.join return
     * null, which removes the key, so the next read falls back to the resource defaults. An empty
     * list stores "" and reads back as an empty list, not the defaults.
     */
    public static void setPersonalCategories(Context context, List<String> categories) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("personal_categories", StringUtils.join(categories, ","));
        editor.apply();
    }

    /**
     * Reads the stored string, or builds the default by joining the string-array resource with
     * commas, then splits on ','. StringUtils.split drops empty tokens, so "a,,b" reads as [a, b].
     * An entry that itself contains a comma comes back as two entries. Arrays.asList returns a
     * fixed-size list, so add or remove on the result throws UnsupportedOperationException.
     */
    public static List<String> getPersonalCategories(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return Arrays.asList(StringUtils.split(prefs.getString("personal_categories", StringUtils.join(Arrays.asList(context.getResources().getStringArray(R.array.default_personal_categories_array)), ",")), ','));
    }

    /**
     * Uses the same encoding as setPersonalCategories. The method speaks of business categories,
     * but the key it writes is work_categories.
     */
    public static void setBusinessCategories(Context context, List<String> categories) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("work_categories", StringUtils.join(categories, ","));
        editor.apply();
    }

    /**
     * Decodes the same way as getPersonalCategories, using the work-categories string array as its
     * default.
     */
    public static List<String> getBusinessCategories(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return Arrays.asList(StringUtils.split(prefs.getString("work_categories", StringUtils.join(Arrays.asList(context.getResources().getStringArray(R.array.default_work_categories_array)), ",")), ','));
    }

    /**
     * Uses the same comma-joined encoding under its own key. A null list removes the key, which
     * restores the resource defaults on the next read.
     */
    public static void setExpenseCategories(Context context, List<String> categories) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("expense_categories", StringUtils.join(categories, ","));
        editor.apply();
    }

    /**
     * Decodes the same way as the other category getters, using the expense-categories string
     * array as its default.
     */
    public static List<String> getExpenseCategories(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return Arrays.asList(StringUtils.split(prefs.getString("expense_categories", StringUtils.join(Arrays.asList(context.getResources().getStringArray(R.array.default_expense_categories_array)), ",")), ','));
    }

    public static void setDeviceUpdateFlag(Context context, boolean updated) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_device_info_updated", updated);
        editor.apply();
    }

    /**
     * False until setDeviceUpdateFlag stores true. logout does not reset it.
     */
    public static boolean getDeviceUpdateFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_device_info_updated", false);
    }

    public static void setClientPremium(Context context, boolean premium) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_premium", premium);
        editor.apply();
    }

    /**
     * False until set. logout does not clear this key, so it keeps its value after sign-out.
     */
    public static boolean getClientPremium(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_premium", false);
    }

    public static void setRemainingTrips(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("remaining_trips", count);
        editor.apply();
    }

    /**
     * Returns 0 when unset, which cannot be told apart from a stored count of 0.
     */
    public static int getRemainingTrips(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getInt("remaining_trips", 0);
    }

    public static void setLastDriveStart(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_drive_start", time);
        editor.apply();
    }

    /**
     * The default is System.currentTimeMillis(), evaluated on each call. With no stored start, the
     * result is the current time, two calls return different values, and an elapsed time computed
     * from it comes out close to 0.
     */
    public static long getLastDriveStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getLong("last_drive_start", System.currentTimeMillis());
    }


    public static void setLocationPromptViewed(Context context, boolean viewed) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("location_prompt_viewed", viewed);
        editor.apply();
    }

    public static boolean getLocationPromptViewed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        // False until setLocationPromptViewed stores true.
        return prefs.getBoolean("location_prompt_viewed", false);
    }

    public static void setBatteryPromptViewed(Context context, boolean viewed) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("battery_prompt_viewed", viewed);
        editor.apply();
    }

    public static boolean getBatteryPromptViewed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        // False until setBatteryPromptViewed stores true.
        return prefs.getBoolean("battery_prompt_viewed", false);
    }

    public static void setAdvertisingID(Context context, String advertisingID) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("android_advertising_id", advertisingID);
        editor.apply();
    }

    public static String getAdvertisingID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        // Null default, so a null result means no id has been stored yet.
        return prefs.getString("android_advertising_id", null);
    }

    public static String getArityUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        // Null until an id is stored. logout does not remove it.
        return prefs.getString("arity_user_id", null);
    }

    public static void setArityUserId(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("arity_user_id", id);
        editor.apply();
    }

    public static String getArityDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        // Null until an id is stored. logout does not remove it.
        return prefs.getString("arity_device_id", null);
    }

    public static void setArityDeviceId(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("arity_device_id", id);
        editor.apply();
    }

    public static boolean getAnswerMarket(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        // False until set, and not reset by logout.
        return prefs.getBoolean("answer_market", false);
    }

    public static void setAnswerMarket(Context context, Boolean isAnswerMarket) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("answer_market", isAnswerMarket);
        editor.apply();
    }

    public static void setArityScore(Context context, int score) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("arity_score", score);
        editor.apply();
    }

    /**
     * Returns 0 when unset, which cannot be told apart from a stored score of 0.
     */
    public static int getArityScore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getInt("arity_score", 0);
    }

    /**
     * Needs no Context or preferences. Returns true when the default locale's country equals "US",
     * ignoring case: en_US gives true and es_MX gives false. A locale with no country has "" as
     * its country, so it gives false.
     */
    public static boolean isUSLocale() {
        return Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry());
    }

    public static void setSummarySetting(Context context, Boolean isShowSummary) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("summary_display_setting", isShowSummary);
        editor.apply();
    }

    public static boolean getSummarySetting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("summary_display_setting", false);
    }

    /**
     * Any int is stored without a range check. Values other than 1 and 2 make isUsingMetric return
     * false.
     */
    public static void setMeasurementUnit(Context context, int measurementUnit) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("measurement_unit", measurementUnit);
        editor.apply();
    }

    /**
     * Defaults to 1, which isUsingMetric resolves from the device locale.
     */
    public static int getMeasurementUnit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getInt("measurement_unit", 1);
    }

    /**
     * Resolves the stored unit to a yes/no answer. With the default 1 and a device country of
     * "DE", the US check is false, so the method returns true; with "US" it returns false. The
     * values 3, 0 and any other number fall through to false.
     */
    public static boolean isUsingMetric(Context context) {
        // 2 = metric, 3 = imperial, 1 = chosen by the device locale (MeasurementActivity)
        int measurementUnit = SharedPrefHelper.getMeasurementUnit(context);
        if (measurementUnit == 2) {
            return true;
        } else if (measurementUnit == 1) {
            // Performs the same country test as isUSLocale, negated, and it is re-evaluated on
            // each call, so a locale change alters the result while the unit stays 1.
            return !Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry());
        }

        return false;
    }

    public static long getFeedbackTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        // The 0L default means an unset value reads as the epoch, not as a recent time.
        return prefs.getLong("feed_back_time", 0L);
    }

    public static void setFeedbackTime(Context context, long lastFeedbackTime) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("feed_back_time", lastFeedbackTime);
        editor.apply();
    }

    public static int getUpgradePlanType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        // Returns 0 when unset.
        return prefs.getInt("upgrade_plan_type", 0);
    }

    public static void setUpgradePlanType(Context context, int planType) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("upgrade_plan_type", planType);
        editor.apply();
    }

    public static void setClientExpired(Context context, boolean expired) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_expired", expired);
        editor.apply();
    }

    /**
     * False until set. logout writes false to this key.
     */
    public static boolean getClientExpired(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_expired", false);
    }

    /**
     * Overwrites the stored count rather than adding to it. logout resets it to 0.
     */
    public static void setClickedAds(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("clicked_ads", count);
        editor.apply();
    }

    public static int getClickedAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calleto", Context.MODE_PRIVATE);
        return prefs.getInt("clicked_ads", 0);
    }

}
