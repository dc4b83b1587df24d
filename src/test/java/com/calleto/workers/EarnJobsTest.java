/*
 * Exercises the Earn tab of MainActivity program by program. openEarnTab builds MainActivity,
 * switches to the earn tab and waits for the referral card. It keeps the controller in the static
 * host, so closeEarnTab can tear the activity down after each test, or mid-test before the tab is
 * reopened as another user or in another place. Enrollment goes through PaymentConnectActivity
 * when no payout e-mail is stored yet. The tests then read the tab's views and the local server's
 * request log to confirm what was sent. nextScreen skips permission-request intents, and
 * takeSurvey finds the survey launch and answers it by hand.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.workers.earn.AdsDetailActivity;
import com.calleto.workers.earn.ReferralHistoryActivity;
import com.calleto.workers.earn.SurveyHistoryActivity;
import com.calleto.workers.earn.TrialProgramActivity;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.special.SpecialDetailActivity;
import com.calleto.workers.setting.PaymentConnectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import localserver.LocalServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The Earn tab (J29-J35): the programs dashboard, the referral program, the survey programs, trial
 * offers, Uber, the PayPal e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {

    /** MainActivity's Earn tab: EarnFragment, which adds the Earn and Save pages. */
    private static ActivityController<MainActivity> host;

    /** Closes the tab, so that its receivers of the app-wide local broadcasts go with it. */
    @After
    public void closeEarnTab() {
        // Pause, stop and destroy run in that order so the activity goes through its normal
        // teardown. Setting host to null lets openEarnTab run again and makes a second close do
        // nothing.
        if (host != null) {
            host.pause().stop().destroy();
            host = null;
        }
    }

    static FragmentActivity openEarnTab() throws Exception {
        // as the app leaves it whenever a screen pauses (SherpaApplication.onActivityPaused), e.g. signup's
        SherpaApplication.isRefreshEarn = true;
        // Each open must be followed by closeEarnTab before the next open. A second call replaces
        // host, and from then on only the newest activity would be destroyed.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        final FragmentActivity main = host.get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("earn");
        Shadows.shadowOf(main).clearNextStartedActivities(); // what signing up and Main started
        // The referral card is checked for null before its visibility because the Earn page is
        // added asynchronously. Until then findViewById returns null.
        JobHarness.waitFor(() -> main.findViewById(R.id.referral_program_layout) != null
                && shown(main, R.id.referral_program_layout));
        return main;
    }

    /** The next screen the activity started, past the permission requests that screens make. */
    static Intent nextScreen(android.app.Activity activity) {
        Intent next;
        // Permission requests are recorded as started REQUEST_PERMISSIONS intents, so they are
        // taken off the queue and skipped. The loop returns the first other intent, or null once
        // the queue is empty.
        do {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /**
     * Throws a NullPointerException when the view is not inflated yet. Callers that may run before
     * the page exists check for null first, as openEarnTab does.
     */
    static boolean shown(FragmentActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDashboardShowsEachProgramToEnroll() throws Exception {
        JobHarness.signUp("earn@driver.example");
        FragmentActivity main = openEarnTab();
        // Only the referral enroll card is awaited. The other four cards are then required to be
        // visible already, without a wait of their own.
        JobHarness.waitFor(() -> shown(main, R.id.referral_enroll));
        assertTrue(shown(main, R.id.survey_enroll));
        assertTrue(shown(main, R.id.surveyor_enroll));
        assertTrue(shown(main, R.id.trial_enroll));
        assertTrue(shown(main, R.id.uber_enroll));
    }

    @Test
    public void enrollInReferralsAfterGivingAPayPalEmailShareTheCodeAndCashOutAPaidReferral() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int userId = JobHarness.signUp("referral@driver.example");
        final FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_referral_enroll).performClick();
        // no PayPal e-mail yet: the payment screen first
        Intent payment = nextScreen(main);
        assertEquals(PaymentConnectActivity.class.getName(), payment.getComponent().getClassName());
        PaymentConnectActivity connect = Robolectric.buildActivity(PaymentConnectActivity.class, payment).setup().get();
        ((EditText) connect.findViewById(R.id.txtEmail)).setText("me@pay.example");
        connect.findViewById(R.id.btn_submit).performClick();
        // txt_code is filled only after the referral history loads. The wait therefore needs both
        // the enrolled panel and a non-empty code.
        final TextView code = (TextView) main.findViewById(R.id.txt_code);
        JobHarness.waitFor(() -> shown(main, R.id.referral_enrolled) && code.length() > 0); // the history loaded

        main.findViewById(R.id.btn_share_code).performClick();
        Intent chooser = nextScreen(main);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code.getText()));

        main.findViewById(R.id.view_history).performClick();
        assertEquals(ReferralHistoryActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        // The tab is closed before the user changes, so receivers from this session cannot react
        // to the next sign-up and login.
        closeEarnTab();

        // a driver signs up with the code and pays for a membership; the referrer cashes it out
        int referred = JobHarness.signUp("referred@driver.example", code.getText().toString());
        // setPremium changes the referred account on the local server directly, with no purchase
        // screen involved.
        LocalServer.call("setPremium", referred, true);
        // Logging out and back in as the referrer through LoginActivity restores the first
        // account. The wait checks that the stored user id is the referrer's again.
        SharedPrefHelper.logout(context);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.signupEmail)).setText("referral@driver.example");
        ((TextView) login.findViewById(R.id.signupPassword)).setText("secret");
        login.findViewById(R.id.loginButton).performClick();
        JobHarness.waitFor(() -> SharedPrefHelper.getUserId(context) == userId);

        FragmentActivity again = openEarnTab();
        TextView balance = (TextView) again.findViewById(R.id.txt_balance);
        // The balance is polled because the tab loads it from the server after it opens.
        JobHarness.waitFor(() -> "$5".equals(balance.getText().toString()));
        again.findViewById(R.id.view_history).performClick();
        ReferralHistoryActivity history = Robolectric.buildActivity(ReferralHistoryActivity.class, nextScreen(again)).setup().get();
        assertEquals("$5", ((TextView) history.findViewById(R.id.txt_total_balance)).getText().toString());
        StickyListHeadersListView rows = history.findViewById(R.id.referral_listview);
        // Builds row 0 straight from the adapter, without laying the list out, and reads its time
        // text. The text must be "Signup", a token without spaces, "Upgraded on" and a date in
        // two-digit fields.
        String row = ((TextView) rows.getAdapter().getView(0, null, rows.getWrappedList()).findViewById(R.id.txt_time)).getText().toString();
        assertTrue(row, row.matches("Signup \\S+ Upgraded on \\d\\d/\\d\\d/\\d\\d"));
        history.findViewById(R.id.btn_withdraw).performClick();
        // the success dialog, after the progress one
        JobHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && history.getString(R.string.pay_success)
                .equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The dialog alone is not taken as proof of payment: the payout request must also appear
        // in the server's log.
        assertTrue(((List<?>) LocalServer.call("requests")).contains("POST www.api.example/m/incentive/referral/balance/pay/"));
    }

    /** Takes the survey the button offers: the SurveyMonkey screen opens; its result is the survey done. */
    private static void takeSurvey(FragmentActivity main, int button, String hash) throws Exception {
        main.findViewById(button).performClick();
        // A one-element array lets the lambda keep its find between polls, because a lambda can
        // only capture effectively final locals.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        JobHarness.waitFor(() -> {
            ShadowActivity.IntentForResult r; // past the permission requests that screens make
            // Each poll drains entries started for a result until the survey launch appears. Any
            // other entry is dropped by setting the slot back to null, and the loop ends at a
            // match or an empty queue.
            while (started[0] == null && (r = Shadows.shadowOf(main).getNextStartedActivityForResult()) != null) {
                started[0] = SurveyMonkey.ACTION_TAKE_SURVEY.equals(r.intent.getAction()) ? r : null;
            }
            return started[0] != null;
        });
        ShadowActivity.IntentForResult survey = started[0];
        // The hash names which survey was launched, and the request code is the one the tab will
        // see when the result is delivered below.
        assertEquals(hash, survey.intent.getStringExtra(SurveyMonkey.EXTRA_SURVEY_HASH));
        assertEquals(109, survey.requestCode);
        // the survey screen's answer: done
        Shadows.shadowOf(main).receiveResult(survey.intent, android.app.Activity.RESULT_OK, new Intent());
    }

    @Test
    public void enrollInTheSurveyPanelAndTakeTheCurrentSurvey() throws Exception {
        JobHarness.signUp("panel@driver.example");
        final FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_survey_enroll).performClick();
        Intent payment = nextScreen(main);
        PaymentConnectActivity connect = Robolectric.buildActivity(PaymentConnectActivity.class, payment).setup().get();
        ((EditText) connect.findViewById(R.id.txtEmail)).setText("panel@pay.example");
        connect.findViewById(R.id.btn_submit).performClick();
        final TextView survey = (TextView) main.findViewById(R.id.btn_survey_desc);
        // "Driver survey" is the description shown while the current survey is untaken. The wait
        // needs it together with the enrolled panel.
        JobHarness.waitFor(() -> shown(main, R.id.survey_enrolled) && "Driver survey".contentEquals(survey.getText()));

        takeSurvey(main, R.id.btn_survey_desc, "local-survey-1");
        // A changed description shows that the completion was handled. The count read next must
        // then be 1.
        JobHarness.waitFor(() -> !"Driver survey".contentEquals(survey.getText()));
        assertEquals("1", ((TextView) main.findViewById(R.id.txt_survey_count)).getText().toString());

        main.findViewById(R.id.view_history_survey).performClick();
        Intent history = nextScreen(main);
        assertEquals(SurveyHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history screen receives its surveys as a serializable extra, so the list size is
        // checked on the intent without building that screen.
        assertEquals(1, ((List<?>) history.getSerializableExtra("surveys_list")).size());

        // the surveyor program has its own survey, not taken yet
        main.findViewById(R.id.btn_surveyor_enroll).performClick();
        final TextView surveyor = (TextView) main.findViewById(R.id.btn_surveyor_taken);
        JobHarness.waitFor(() -> shown(main, R.id.surveyor_enrolled) && surveyor.getText().toString().startsWith("Take the "));
        // The surveyor status must not show the taken text, which shows the panel survey did not
        // count for the surveyor program.
        assertFalse(main.getString(R.string.surveyor_taken).contentEquals(((TextView) main.findViewById(R.id.surveyor_status)).getText()));
    }

    @Test
    public void aSurveyorsTakenSurveyAsksForTheMembershipExtension() throws Exception {
        JobHarness.signUp("surveyor@driver.example");
        final FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_surveyor_enroll).performClick();
        final TextView survey = (TextView) main.findViewById(R.id.btn_surveyor_taken);
        // this month's survey is offered
        JobHarness.waitFor(() -> shown(main, R.id.surveyor_enrolled) && survey.getText().toString().startsWith("Take the "));
        // Only requests logged after this index are searched. An extend call from earlier in the
        // run therefore cannot satisfy the wait.
        int before = ((List<?>) LocalServer.call("requests")).size();

        takeSurvey(main, R.id.btn_surveyor_taken, "local-survey-2");
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("requests")).subList(before, ((List<?>) LocalServer.call("requests")).size())
                .contains("POST www.api.example/m/user/membership/extend/"));
    }

    @Test
    public void enrollInTrialOffersThenTheFifthOfferClickAsksForAMonth() throws Exception {
        JobHarness.signUp("trial@driver.example");
        FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_trial_enroll).performClick();
        Intent next = nextScreen(main);
        final TrialProgramActivity trial = Robolectric.buildActivity(TrialProgramActivity.class, next).setup().get();
        trial.findViewById(R.id.btn_enroll).performClick();
        // Enrolling finishes the trial screen. Waiting for that makes sure the enrollment is done
        // before the tab is closed and reopened.
        JobHarness.waitFor(trial::isFinishing);
        closeEarnTab();

        // the ad offers come only for a US user the ad market has scored (prefs nothing in the app sets)
        SharedPrefHelper.setAnswerMarket(trial, true);
        SharedPrefHelper.setArityScore(trial, 1);
        final FragmentActivity again = openEarnTab();
        final TextView offers = (TextView) again.findViewById(R.id.txt_offer_count);
        // The offer count must read 1 for the enrolled program before the offers button is
        // pressed.
        JobHarness.waitFor(() -> shown(again, R.id.trial_enrolled) && "1".contentEquals(offers.getText()));
        // Clears entries queued while the tab loaded, so nextScreen returns the ads screen that
        // the click starts.
        Shadows.shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.btn_offers).performClick();
        next = nextScreen(again);
        AdsDetailActivity ad = Robolectric.buildActivity(AdsDetailActivity.class, next).setup().get();
        // a click offer: "Click to learn more" opens its link
        assertEquals(View.VISIBLE, ad.findViewById(R.id.click_layout).getVisibility());
        int before = ((List<?>) LocalServer.call("requests")).size();
        // All five clicks happen before the wait, so the test shows the extend request follows
        // them but does not pin which click sent it.
        for (int i = 0; i < 5; i++) {
            ad.findViewById(R.id.click_to_learn).performClick();
        }
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("requests")).subList(before, ((List<?>) LocalServer.call("requests")).size())
                .contains("POST www.api.example/m/user/membership/extend/"));
        // The clicks also open the offer's link. The first one queued is checked by its prefix.
        assertTrue(nextScreen(ad).getDataString().startsWith("https://serve.ansmp.net/c/"));
    }

    @Test
    public void browseTheLocalDealsAndOpenOne() throws Exception {
        JobHarness.signUp("deals@driver.example");
        SherpaApplication.latitude = 34.0522; // in Los Angeles
        SherpaApplication.longitude = -118.2437;
        final FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_save).performClick();
        final ListView deals = (ListView) main.findViewById(R.id.fetch_list);
        // Near these coordinates two deals are expected. The txt_car filter then cuts the list to
        // one.
        JobHarness.waitFor(() -> deals.getAdapter() != null && deals.getAdapter().getCount() == 2);
        main.findViewById(R.id.txt_car).performClick();
        assertEquals(1, deals.getAdapter().getCount());
        Shadows.shadowOf(main).clearNextStartedActivities();
        // performItemClick on the shadow goes through the list's item click listener, which starts
        // the detail screen read next.
        Shadows.shadowOf(deals).performItemClick(0);
        Intent open = nextScreen(main);
        SpecialDetailActivity detail = Robolectric.buildActivity(SpecialDetailActivity.class, open).setup().get();
        assertEquals("Local Fuel", ((TextView) detail.findViewById(R.id.html_title)).getText().toString());
        // its promo code shows, though it has no promo link
        assertTrue(detail.findViewById(R.id.sale_layout).isShown());
        assertEquals("FUEL10", ((TextView) detail.findViewById(R.id.txt_promo)).getText().toString());
        // the page its WebView loads
        String url = Shadows.shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        // The WebView renders nothing under Robolectric. The page is therefore fetched over HTTP
        // from the last loaded URL and checked for the offer text.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("10 cents off a gallon"));
        }

        // in another city none are offered
        closeEarnTab();
        SherpaApplication.latitude = -33.8688; // Sydney
        SherpaApplication.longitude = 151.2093;
        // Requests are counted before the reopen, so the wait can require a new fetch request in
        // this city.
        int before = ((List<?>) LocalServer.call("requests")).size();
        final FragmentActivity sydney = openEarnTab();
        sydney.findViewById(R.id.btn_save).performClick();
        final ListView none = (ListView) sydney.findViewById(R.id.fetch_list);
        // The list must be empty and a fetch request must have been sent after the index. An empty
        // list from a request that was never made does not pass.
        JobHarness.waitFor(() -> none.getAdapter() != null && none.getAdapter().getCount() == 0 && ((List<?>) LocalServer.call("requests"))
                .subList(before, ((List<?>) LocalServer.call("requests")).size()).contains("POST www.fetchservice.example/m/special/fetch/"));
    }

    @Test
    public void offlineAnEnrollmentIsNotSentAndSaysSo() throws Exception {
        JobHarness.signUp("offline-earn@driver.example");
        final FragmentActivity main = openEarnTab();
        JobHarness.waitFor(() -> shown(main, R.id.surveyor_enroll));
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports no connection to the
        // app's connectivity check.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        List<?> requests = (List<?>) LocalServer.call("requests");
        int before = requests.size();

        main.findViewById(R.id.btn_surveyor_enroll).performClick();
        // The toast is read straight after the click, before the looper idles. After idling, the
        // enroll card must still be visible.
        assertEquals(main.getString(R.string.error_no_network_connection), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main, R.id.surveyor_enroll));
        requests = (List<?>) LocalServer.call("requests");
        // The surveyor enrollment update must be missing from the requests logged after the click.
        assertFalse(requests.subList(before, requests.size()).contains("POST www.api.example/m/incentive/matrix/1/update/"));
    }
}
