// Stand-in for mediavrog integrated-rating-request (net.mediavrog:integrated-rating-request, not
// served): counts what the rating rules look at, in its own shared preferences: app
// starts, days the app was used, dismissals and the last one (yyyy-MM-dd), rated, feedback given.
package net.mediavrog.irr;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DefaultRuleEngine {

    private static final String PREFS = "irr_default_rule_engine";
    private static final String APP_STARTS = "appStarts";
    private static final String DAYS_USED_APP = "daysUsedApp";
    private static final String LAST_USED_DAY = "lastUsedDay";
    private static final String DISMISS_COUNT = "dismissCount";
    private static final String LAST_DISMISSED_AT = "lastDismissedAt";
    private static final String DID_RATE = "didRate";
    private static final String DID_FEEDBACK = "didFeedback";

    private DefaultRuleEngine() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void trackAppStart(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String today = today();
        SharedPreferences.Editor editor = prefs.edit().putInt(APP_STARTS, prefs.getInt(APP_STARTS, 0) + 1);
        if (!today.equals(prefs.getString(LAST_USED_DAY, null))) {
            editor.putString(LAST_USED_DAY, today).putInt(DAYS_USED_APP, prefs.getInt(DAYS_USED_APP, 0) + 1);
        }
        editor.apply();
    }

    public static void trackDismissal(Context context) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putInt(DISMISS_COUNT, prefs.getInt(DISMISS_COUNT, 0) + 1)
                .putString(LAST_DISMISSED_AT, today()).apply();
    }

    public static void trackRated(Context context) {
        getPreferences(context).edit().putBoolean(DID_RATE, true).apply();
    }

    public static void trackFeedback(Context context) {
        getPreferences(context).edit().putBoolean(DID_FEEDBACK, true).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
