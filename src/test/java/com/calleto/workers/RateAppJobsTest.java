/*
 * Covers both ways to rate the app: the prompt on the Track tab, which appears once a long-time
 * user has no trips left to review, and the Rate and Feedback rows of the Settings tab. Each test
 * checks the intent that the action starts. Both tests sign up against the local server. Both read
 * started activities from the application's shadow, oldest first.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import net.mediavrog.irr.DefaultRuleEngine;

import com.calleto.workers.helpers.SharedPrefHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Rating the app or sending feedback: the Track tab's prompt and the Settings rows. */
@RunWith(RobolectricTestRunner.class)
public class RateAppJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Removes and returns the oldest activity intent started on the application that has not been
     * read yet, or null when none is left. Each call consumes one intent.
     */
    private static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A user of many days who has just reviewed the last new trip is asked to rate the app. */
    @Test
    public void theTrackPromptLeadsToTheStore() throws Exception {
        JobHarness.signUp("rate@driver.example");
        // Seeds the rule engine's counters with 30 app starts and 10 days of use, so the usage
        // rules for the prompt are already met. Only the review state then decides whether the
        // prompt shows.
        DefaultRuleEngine.getPreferences(context).edit().putInt("appStarts", 30).putInt("daysUsedApp", 10).commit();
        TripDetectionJobsTest.driveAndUpload(context);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits until the Track tab layout holding tripMiles is inflated before any of its views
        // is clicked.
        JobHarness.waitFor(() -> main.findViewById(R.id.tripMiles) != null);

        // Reviews the uploaded trip with btn_personal. The wait below polls the server until that
        // trip's type field reads 1, which proves the answer was stored.
        main.findViewById(R.id.btn_personal).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int userId = SharedPrefHelper.getUserId(context);
        JobHarness.waitFor(() -> Integer.valueOf(1).equals(((Map<?, ?>) ((List<?>) LocalServer.call("trips", userId)).get(0)).get("type")));
        // the tab's own reload after the last card has answered
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // back on the Track tab later: it reloads and finds nothing left to review
        controller.pause();
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        controller.resume();
        ViewGroup prompt = main.findViewById(R.id.rating_layout);
        // Child 1 of rating_layout is the button that both clicks below press. The layout and that
        // child must both be visible before clicking, or the clicks would hit a hidden view.
        JobHarness.waitFor(() -> prompt.getVisibility() == View.VISIBLE && prompt.getChildAt(1).getVisibility() == View.VISIBLE);
        // "Do you like this app?" yes, then "Rate it"
        prompt.getChildAt(1).performClick();
        prompt.getChildAt(1).performClick();

        // The second click on the prompt should start a VIEW intent whose data is the store link
        // string resource.
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(main.getString(R.string.link_store), store.getDataString());
    }

    @Test
    public void settingsRateAndFeedbackRows() throws Exception {
        JobHarness.signUp("feedback@driver.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        ShadowLooper.idleMainLooper();
        // Drains every intent started so far, so the next() calls below see only what the Rate and
        // Feedback rows start.
        while (next() != null) {
            // the main screen's own start-up requests
        }

        View settings = main.getSupportFragmentManager().findFragmentByTag("settings").getView();
        settings.findViewById(R.id.rate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.calleto.workers", next().getDataString());

        settings.findViewById(R.id.feedback).performClick();
        // Feedback is started through a chooser, so the mail intent is the EXTRA_INTENT inside the
        // started one. Its URI's scheme-specific part is the recipient address.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
    }
}
