/*
 * Drives the Track tab's drawer end to end under Robolectric against a local test server, each
 * test signing up a fresh user through JobHarness and then tapping from MainActivity into the
 * drawer's screens. Screen changes are followed through the application's queue of started
 * activities: next pops the oldest pending intent, and open checks that intent's target class and
 * builds that screen from the same intent. Server effects are checked by polling LocalServer's
 * recorded requests and stored trips with JobHarness.waitFor, and the main looper is idled so
 * posted UI work runs. Because each next call consumes an intent, a test must pop intents in the
 * order its taps started them.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.calleto.workers.setting.ReportActivity;
import com.calleto.workers.setting.SummarySettingActivity;
import com.calleto.workers.setting.TutorialSettingActivity;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The Track tab's drawer: summary, reports, logs, tutorial, support chat. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets up the main screen through Robolectric's full create-to-resume cycle, then taps
     * summaryButton; tests tap the drawer's rows on the returned activity.
     */
    private MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.summaryButton).performClick();
        return main;
    }

    private static Intent next() {
        // Returns null when no activity was started since the last call, so a caller that
        // dereferences it fails at that point rather than later.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        Intent next = next();
        // Comparing class names checks the target whatever extras the intent carries; building
        // from the same intent then passes those extras on to the screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void theYearSummaryTotalsBusinessMiles() throws Exception {
        // signUp returns the new user's id, used below to read that user's trips from the server.
        int userId = JobHarness.signUp("summary@driver.example");
        TripDetectionJobsTest.driveAndUpload(context);
        MainActivity main = main();
        // Waits for the trip row's mileage view, which shows that the uploaded trip is listed on
        // the Track tab.
        JobHarness.waitFor(() -> main.findViewById(R.id.tripMiles) != null);
        main.findViewById(R.id.btn_work).performClick();
        // Two seconds of main-looper time let the tap's posted and delayed work run before the
        // server is polled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Polls until the user's first stored trip has type 2, the value the server holds once the
        // btn_work tap has been sent, so the summary below counts that trip.
        JobHarness.waitFor(() -> Integer.valueOf(2).equals(((Map<?, ?>) ((List<?>) LocalServer.call("trips", userId)).get(0)).get("type")));

        main.findViewById(R.id.summary_layout).performClick();
        open(SummarySettingActivity.class).findViewById(R.id.mileage_layout).performClick();
        SummaryActivity summary = open(SummaryActivity.class);
        // The year summary is requested when the screen opens; waiting for this user's exact POST
        // keeps the tab tap from racing the answer.
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("requests")).contains("POST www.api.example/m/user/" + userId + "/summary/year/"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        summary.findViewById(R.id.year_tab).performClick();
        JobHarness.waitFor(() -> summary.findViewById(R.id.yearlyMiles) != null);
        // 3 km: 1.86 miles, shown whole
        assertEquals("1", ((TextView) summary.findViewById(R.id.yearlyMiles)).getText().toString());
    }

    @Test
    public void aMileageReportIsSentForThisMonth() throws Exception {
        JobHarness.signUp("report@driver.example");
        main().findViewById(R.id.report_layout).performClick();
        ReportActivity report = open(ReportActivity.class);
        // The mileage row opens a list dialog of ranges; its first item is the one the assertions
        // below expect to read as this month.
        report.findViewById(R.id.mileage_layout).performClick();
        AlertDialog ranges = (AlertDialog) ShadowDialog.getLatestDialog();
        ranges.getListView().performItemClick(null, 0, 0);
        // The framework AlertDialog, not the support-library list dialog above, is the answer
        // dialog, so this waits until the server's reply is shown.
        JobHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("this month"));
        assertTrue(message.getText().toString().contains("report@driver.example"));
    }

    /** Reports asked for just before the screen is left answer on no dialog. */
    @Test
    public void reportsAnsweredAfterTheScreenIsLeftShowNoDialog() throws Exception {
        JobHarness.signUp("leaving@driver.example");
        main().findViewById(R.id.report_layout).performClick();
        ActivityController<ReportActivity> report = Robolectric.buildActivity(ReportActivity.class, next()).setup();
        // Request counts taken before the taps let the loop below tell when both new report
        // requests have reached the server.
        int mileage = HeatMapJobsTest.count("/m/report/mileage/"), expense = HeatMapJobsTest.count("/m/report/expense/");
        for (int layout : new int[] {R.id.mileage_layout, R.id.expense_layout}) {
            report.get().findViewById(layout).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        }
        // The last range dialog is kept; any dialog opened later by an answer would replace it as
        // the latest.
        Dialog ranges = ShadowDialog.getLatestDialog();
        // both asked for, their answers not yet taken on the main thread
        for (int i = 0; i < 500 && (HeatMapJobsTest.count("/m/report/mileage/") == mileage || HeatMapJobsTest.count("/m/report/expense/") == expense); i++) {
            // Polls for at most 500 × 20 ms, 10 s in all, until each report path has one more
            // request than before.
            Thread.sleep(20);
        }
        // Back followed by pause, stop and destroy ends the screen while both answers are still
        // pending on the main thread.
        report.get().onBackPressed();
        report.pause().stop().destroy();
        // Twenty-five rounds of a 20 ms sleep and a main-looper idle, half a second in all, let
        // answers posted from background threads arrive after the screen is gone.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertSame(ranges, ShadowDialog.getLatestDialog());
    }

    @Test
    public void troubleshootingLogsAreMailedAsAFile() throws Exception {
        JobHarness.signUp("logs@driver.example");
        // The grant lets the log file be written to external storage, where the assertion below
        // reads it back.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        // Consumes one already-started activity intent, so the call below returns the one the
        // troubleshooting tap starts.
        next();
        JobHarness.forgetFileProviderRoots();
        main.findViewById(R.id.trouble_layout).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = next();
        // The started intent is a chooser, and the mail itself travels as its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log file is found by the shared URI's last path segment inside the CalleTo folder of
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "CalleTo/" + logs.getLastPathSegment());
        // the log keeps the sign-up and the main screen's launch
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains("SIGNUP") && text.contains("LAUNCH"));
    }

    @Test
    public void theTutorialPageLoads() throws Exception {
        JobHarness.signUp("tutorial@driver.example");
        main().findViewById(R.id.tutorial_layout).performClick();
        TutorialSettingActivity tutorial = open(TutorialSettingActivity.class);
        WebView page = tutorial.findViewById(R.id.tutorialWebView);
        // The WebView shadow records the last URL passed to it, so no page content has to load.
        assertEquals(tutorial.getString(R.string.tutorial_url), Shadows.shadowOf(page).getLastLoadedUrl());
    }

    private static boolean asked(String message) {
        // Only a debug entry under the chat's log tag with exactly this text counts; any other
        // level or wording is ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Intercom")) {
            if (item.type == Log.DEBUG && item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** The chat itself is Intercom's (not here): the app asks it for the signed-in user's conversations. */
    @Test
    public void supportChatOpensForTheUser() throws Exception {
        int userId = JobHarness.signUp("support@driver.example");
        MainActivity main = main();
        // the main screen registers the user with Intercom once its profile arrives
        JobHarness.waitFor(() -> {
            // The tap is repeated on every poll because taps made before the user is registered
            // log no conversations request.
            main.findViewById(R.id.contact_layout).performClick();
            return asked("conversations list asked for by user " + userId);
        });
    }
}
