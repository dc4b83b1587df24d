// Stand-in for the SurveyMonkey SDK (an .aar from the vendor, no Maven artifact; its survey screen
// shows the survey from the SurveyMonkey site): asks for the survey screen with an intent and lets
// its answer come back as the activity result. No survey site is reached from here, so nothing
// answers that intent unless a test replies to it.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;

public class SurveyMonkey {

    public static final String ACTION_TAKE_SURVEY = "com.surveymonkey.surveymonkeyandroidsdk.TAKE_SURVEY";
    public static final String EXTRA_SURVEY_HASH = "surveyHash";
    public static final String EXTRA_APP_NAME = "appName";

    private String appName;

    /** Remembers the app's name for the survey screen; prompting on a schedule is not done here. */
    public void onStart(Activity activity, String appName, int requestCode, String surveyHash) {
        this.appName = appName;
    }

    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String surveyHash) {
        Intent intent = new Intent(ACTION_TAKE_SURVEY)
                .putExtra(EXTRA_SURVEY_HASH, surveyHash)
                .putExtra(EXTRA_APP_NAME, appName);
        activity.startActivityForResult(intent, requestCode);
    }
}
