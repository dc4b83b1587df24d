/*
 * Checks how the app starts and which first screen it routes to. The manifest's application class
 * must be SherpaApplication with a component set. SplashActivity must send a fresh install to the
 * tutorial and a signed-in, onboarded driver to MainActivity. Finishing onboarding must record
 * that it is done and open MainActivity. A last test taps buy in PremiumDialog with the store's
 * payment flag off and expects no local broadcast, no premium flag, and the failure dialog.
 * resetBilling clears the payment flag after each test.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.calleto.workers.billing.PlayBilling;
import com.calleto.workers.helpers.SharedPrefHelper;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app starts from its manifest and routes its first screen; onboarding hands on to the main
 * screen; a premium purchase the store does not confirm is never taken as paid.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void resetBilling() {
        PlayBilling.setPaidForTest(false);
    }

    @Test
    public void freshInstallStartsAtTutorial() {
        // Robolectric builds the application class named in the manifest, so this shows the
        // manifest names SherpaApplication and that its component is set by the time a test runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SherpaApplication);
        assertTrue(SherpaApplication.getComponent() != null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // On a fresh install the splash routes and finishes without any waiting.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSignedInDriverReturnsToMain() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // as the tutorial and onboarding leave it
        SharedPrefHelper.setTutorialComplete(context, true);
        JobHarness.signUp("back@start.example");
        SharedPrefHelper.setOnBoardComplete(context, true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.READ_PHONE_STATE);
        // the first session's main screen learns the tracking id the next launch checks, the
        // profile, and registers for pushes
        final int before = ((List<?>) LocalServer.call("requests")).size();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Holds until the tracking id is nonzero, the profile email is stored and push
        // registration has been sent. This is the state the next launch's splash checks.
        JobHarness.waitFor(() -> {
            List<?> sent = (List<?>) LocalServer.call("requests");
            return SharedPrefHelper.getZendriverId(context) != 0
                    && "back@start.example".equals(SharedPrefHelper.getUserEmail(context))
                    && sent.subList(before, sent.size()).toString().contains("/m/service/pns/register/");
        });

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This time the splash finishes only after its checks complete, so the test polls for it
        // instead of asserting at once.
        JobHarness.waitFor(splash::isFinishing);

        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onBoardingCompletesAndOpensMain() {
        Context context = RuntimeEnvironment.getApplication();
        OnBoardActivity onBoard = Robolectric.buildActivity(OnBoardActivity.class).setup().get();

        onBoard.findViewById(R.id.on_board_start).performClick();

        assertTrue(SharedPrefHelper.getOnBoardComplete(context));
        Intent next = Shadows.shadowOf(onBoard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unpaidPurchaseEndsInFailureWithoutSuccess() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        // One receiver listens for both the success and premium actions, so a broadcast of either
        // would land in received.
        IntentFilter filter = new IntentFilter("success");
        filter.addAction("premium");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);

        // The dialog is built directly with the context and 0. PlayBilling's paid flag is false,
        // since resetBilling clears it after every test, so the buy click meets an unpaid
        // purchase.
        PremiumDialog dialog = new PremiumDialog(context, 0);
        dialog.show();
        dialog.findViewById(R.id.premium_dialog_buy).performClick();
        // Runs posted main-thread work, so the outcome dialog is shown before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(received.isEmpty());
        assertFalse(SharedPrefHelper.getClientPremium(context));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof PremiumFailureDialog);
    }
}
