package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calleto.workers.earn.ReferralHistoryActivity;
import com.calleto.workers.setting.PaymentConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import localserver.LocalServer;

/**
 * The Earn tab (J29-J35): the programs dashboard, the referral program, the survey programs, trial
 * offers, Uber, the PayPal e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnJobsTest {

    /** The Earn tab as MainActivity shows it: EarnFragment, which adds the Earn and Save pages. */
    static FragmentActivity openEarnTab() throws Exception {
        // as the app leaves it whenever a screen pauses (SherpaApplication.onActivityPaused), e.g. signup's
        SherpaApplication.isRefreshEarn = true;
        final FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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
}
