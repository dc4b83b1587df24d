/*
 * Static helpers used across the app: checks for power saving, GPS state and the fine location
 * permission, tests for blank text, soft keyboard control, lookups of installed packages, and
 * turning an expiry date into a remaining-days message. The location checks catch any exception
 * from the GPS provider query and treat it as GPS being off. The package lookups return 0, an
 * empty string or false when a package is missing. getRemainingDaysString(Context, String) parses
 * the date, passes the day gap from getDayDifference to the int overload, and that overload
 * chooses the message.
 */
package com.calleto.workers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * Only callable on API 21 and later, where PowerManager.isPowerSaveMode exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isBatterySaverModeOn(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isPowerSaveMode();
    }

    /**
     * Returns true only when the GPS provider is enabled and fine location permission is granted.
     * If the provider query throws, GPS counts as off.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e){}

        boolean hasRights;
        hasRights = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return (gps_enabled && hasRights);

    }

    // ------------------------------------ string utils ------------------------------------ //

    public static boolean isEmpty(TextView view) {
        // Treats text made only of whitespace as empty, so a view showing "   " gives true.
        return isEmpty(view.getText().toString());
    }

    public static boolean isEmpty(String str) {
        // The string is trimmed before the test, so str must not be null; only the trimmed result
        // goes to TextUtils.isEmpty.
        return TextUtils.isEmpty(str.trim());
    }

    // --------------------------------------- UI utils ------------------------------------- //

    public static void hideKeyboard(Context context, View windowToken) {
        // Hides the keyboard for the window that the given view is attached to.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard rather than only showing it, so calling it while the keyboard
        // is visible hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }

    // ------------------------------------- Google Maps utilities ---------------------------------------


    static int getGoogleMapsVersionCode(Context context) {
        // Returns the version code of the package named below, or 0 when it is not installed or
        // the lookup throws.
        int ret = 0;
        PackageManager pm = context.getPackageManager();
        try {
            ret = pm.getPackageInfo("com.google.android.apps.maps", 0).versionCode;
        } catch (Exception e) {
        }
        return ret;
    }

    static String getGoogleMapsVersionName(Context context) {
        // Returns the version name of the same package, or an empty string when the lookup fails.
        String ret = "";
        PackageManager pm = context.getPackageManager();
        try {
            ret = pm.getPackageInfo("com.google.android.apps.maps", 0).versionName;
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled;

        // Only NameNotFoundException maps to false; any package that resolves counts as installed.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    // Returns 0 when GPS is off, 2 when the fine location permission is granted, 1 otherwise.
    public static int getLocationStatus(Context context) {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e){
        }
        if (!gps_enabled) {
            return 0;
        }

        boolean hasRights;
        hasRights = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (hasRights) {
            return 2;
        }
        return 1;
    }


    public static boolean isNetworkError(Throwable e) {
        // Only a failed host lookup counts as a network error; other exceptions, such as timeouts,
        // return false.
        if (e instanceof UnknownHostException){
            return true;
        }
        return false;
    }

    public static String getRemainingDaysString(Context context, String expirationTime) {
        // Today's time is moved to 23:59 while the seconds and milliseconds stay as they are now.
        // The expiry string is parsed as yyyy-MM-dd at midnight in the device's time zone.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        Date todayDate = today.getTime();
        Date expiredDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            expiredDate = sdf.parse(expirationTime);
            return getRemainingDaysString(context, getDayDifference(todayDate, expiredDate));
        } catch (ParseException e) {
            Crashlytics.setString("Expiration date", expirationTime);
            Crashlytics.logException(e);
        } 
        return "Your free trial has expired";
    }

    public static String getRemainingDaysString(Context context, int remaining){
        // A negative count gives the expired text, 0 gives the last-day string, and for example 3
        // picks the plural form for 3 and formats the number 3 into it.
        if (remaining < 0) {
            return "Your free trial has expired";
        } else if (remaining == 0) {
            return context.getString(R.string.last_day_remaining);
        } else {
            return context.getResources().getQuantityString(R.plurals.days_remaining, remaining, remaining);
        }

    }

    public static int getDayDifference(Date startDate, Date endDate) {
        // diff is the end time in fractional days. diff2 divides the long start time by an int
        // constant, so it becomes a whole day count before it is widened to float. The result is
        // the ceiling of their gap.
        float diff = endDate.getTime() / (24 * 60 * 60 * 1000F);
        float diff2 = startDate.getTime() / (24 * 60 * 60 * 1000);

        double diffCeil = Math.ceil(diff - diff2);
        // Example: start at epoch day 10.3 gives diff2 = 10. An end at day 12.0 gives ceil(2) = 2.
        // An end at day 10.0 gives ceil(0) = 0, and it returns 0 through the before() branch. A
        // gap below zero gives -1.
        if (diffCeil < 0) {
            return -1;
        } else if (endDate.before(startDate)) {
            return 0;
        } else {
            return (int) diffCeil;
        }
    }
}
