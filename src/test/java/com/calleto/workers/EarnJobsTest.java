package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calleto.workers.earn.AdsDetailActivity;
import com.calleto.workers.earn.ReferralHistoryActivity;
import com.calleto.workers.earn.SurveyHistoryActivity;
import com.calleto.workers.earn.TrialProgramActivity;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.setting.PaymentConnectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;

import java.util.List;

import localserver.LocalServer;

/**
 * The Earn tab (J29-J35): the programs dashboard, the referral program, the survey programs, trial
 * offers, Uber, the PayPal e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {

    /** The Earn tab as MainActivity shows it: EarnFragment, which adds the Earn and Save pages. */
    private static ActivityController<FragmentActivity> host;

    /** Closes the tab, so that its receivers of the app-wide local broadcasts go with it. */
    @After
    public void closeEarnTab() {
        if (host != null) {
            host.pause().stop().destroy();
            host = null;
        }
    }

    static FragmentActivity openEarnTab() throws Exception {
        // as the app leaves it whenever a screen pauses (SherpaApplication.onActivityPaused), e.g. signup's
        SherpaApplication.isRefreshEarn = true;
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        final FragmentActivity main = host.get();
        Shadows.shadowOf(main).clearNextStartedActivities(); // what signing up started
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EarnFragment()).commitNow();
        JobHarness.waitFor(() -> main.findViewById(R.id.referral_program_layout) != null
                && shown(main, R.id.referral_program_layout));
        return main;
    }

    static boolean shown(FragmentActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDashboardShowsEachProgramToEnroll() throws Exception {
        JobHarness.signUp("earn@driver.example");
        FragmentActivity main = openEarnTab();
        JobHarness.waitFor(() -> shown(main, R.id.referral_enroll));
        assertTrue(shown(main, R.id.survey_enroll));
        assertTrue(shown(main, R.id.surveyor_enroll));
        assertTrue(shown(main, R.id.trial_enroll));
        assertTrue(shown(main, R.id.uber_enroll));
    }

    @Test
    public void enrollInReferralsAfterGivingAPayPalEmailThenShareTheCode() throws Exception {
        int userId = JobHarness.signUp("referral@driver.example");
        final FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_referral_enroll).performClick();
        // no PayPal e-mail yet: the payment screen first
        Intent payment = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentConnectActivity.class.getName(), payment.getComponent().getClassName());
        PaymentConnectActivity connect = Robolectric.buildActivity(PaymentConnectActivity.class, payment).setup().get();
        ((EditText) connect.findViewById(R.id.txtEmail)).setText("me@pay.example");
        connect.findViewById(R.id.btn_submit).performClick();
        JobHarness.waitFor(() -> shown(main, R.id.referral_enrolled));

        main.findViewById(R.id.btn_share_code).performClick();
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String code = ((TextView) main.findViewById(R.id.txt_code)).getText().toString();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        main.findViewById(R.id.view_history).performClick();
        Intent history = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ReferralHistoryActivity.class.getName(), history.getComponent().getClassName());
    }

    /** Takes the survey the button offers: the SurveyMonkey screen opens; its result is the survey done. */
    private static void takeSurvey(FragmentActivity main, int button) throws Exception {
        Shadows.shadowOf(main).clearNextStartedActivities(); // the screens' permission requests
        main.findViewById(button).performClick();
        JobHarness.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult survey = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SurveyMonkey.ACTION_TAKE_SURVEY, survey.intent.getAction());
        assertEquals("local-survey-1", survey.intent.getStringExtra(SurveyMonkey.EXTRA_SURVEY_HASH));
        assertEquals(109, survey.requestCode);
        // MainActivity.onActivityResult turns request 109's RESULT_OK into this broadcast
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("survey_completed"));
    }

    @Test
    public void enrollInTheSurveyPanelAndTakeTheCurrentSurvey() throws Exception {
        JobHarness.signUp("panel@driver.example");
        final FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_survey_enroll).performClick();
        Intent payment = Shadows.shadowOf(main).getNextStartedActivity();
        PaymentConnectActivity connect = Robolectric.buildActivity(PaymentConnectActivity.class, payment).setup().get();
        ((EditText) connect.findViewById(R.id.txtEmail)).setText("panel@pay.example");
        connect.findViewById(R.id.btn_submit).performClick();
        final TextView survey = (TextView) main.findViewById(R.id.btn_survey_desc);
        JobHarness.waitFor(() -> shown(main, R.id.survey_enrolled) && "Driver survey".contentEquals(survey.getText()));

        takeSurvey(main, R.id.btn_survey_desc);
        JobHarness.waitFor(() -> !"Driver survey".contentEquals(survey.getText()));
        assertEquals("1", ((TextView) main.findViewById(R.id.txt_survey_count)).getText().toString());

        main.findViewById(R.id.view_history_survey).performClick();
        Intent history = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(1, ((List<?>) history.getSerializableExtra("surveys_list")).size());
    }

    @Test
    public void aSurveyorsTakenSurveyAsksForTheMembershipExtension() throws Exception {
        JobHarness.signUp("surveyor@driver.example");
        final FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_surveyor_enroll).performClick();
        JobHarness.waitFor(() -> shown(main, R.id.surveyor_enrolled));
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("requests")).contains("POST www.api.example/m/incentive/surveyor/query/"));
        ShadowLooper.idleMainLooper();
        int before = ((List<?>) LocalServer.call("requests")).size();

        takeSurvey(main, R.id.btn_surveyor_taken);
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("requests")).subList(before, ((List<?>) LocalServer.call("requests")).size())
                .contains("POST www.api.example/m/user/membership/extend/"));
    }

    @Test
    public void enrollInTrialOffersThenTheFifthOfferClickAsksForAMonth() throws Exception {
        JobHarness.signUp("trial@driver.example");
        FragmentActivity main = openEarnTab();
        main.findViewById(R.id.btn_trial_enroll).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        final TrialProgramActivity trial = Robolectric.buildActivity(TrialProgramActivity.class, next).setup().get();
        trial.findViewById(R.id.btn_enroll).performClick();
        JobHarness.waitFor(trial::isFinishing);
        closeEarnTab();

        // the ad offers come only for a US user the ad market has scored (prefs nothing in the app sets)
        SharedPrefHelper.setAnswerMarket(trial, true);
        SharedPrefHelper.setArityScore(trial, 1);
        final FragmentActivity again = openEarnTab();
        final TextView offers = (TextView) again.findViewById(R.id.txt_offer_count);
        JobHarness.waitFor(() -> shown(again, R.id.trial_enrolled) && "1".contentEquals(offers.getText()));
        Shadows.shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.btn_offers).performClick();
        next = Shadows.shadowOf(again).getNextStartedActivity();
        AdsDetailActivity ad = Robolectric.buildActivity(AdsDetailActivity.class, next).setup().get();
        int before = ((List<?>) LocalServer.call("requests")).size();
        for (int i = 0; i < 5; i++) {
            ad.findViewById(R.id.click_to_learn).performClick();
        }
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("requests")).subList(before, ((List<?>) LocalServer.call("requests")).size())
                .contains("POST www.api.example/m/user/membership/extend/"));
    }
}
