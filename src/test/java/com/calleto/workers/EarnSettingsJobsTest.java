/*
 * Tests the gear screen of the Earn tab. openSettings builds EarningSettingActivity and clears the
 * intents left over from sign-up. Each test then clicks a row and builds the started screen from
 * its intent. The payout test checks that an invalid e-mail keeps the connect screen open with a
 * dialog, and that a padded valid one shows up trimmed on the payment screen. The connect test
 * drives the sign-in WebView by calling its WebViewClient by hand with redirect URLs. The
 * disconnect test first creates the connected state on the local server and in the preferences.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.setting.EarnUberConnectActivity;
import com.calleto.workers.setting.EarnUberDisconnectActivity;
import com.calleto.workers.setting.EarnUberLoginActivity;
import com.calleto.workers.setting.PaymentConfigurationActivity;
import com.calleto.workers.setting.PaymentConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import localserver.LocalServer;

/**
 * The Earn tab's settings (gear): the PayPal e-mail for payouts (J35), connecting and disconnecting
 * an Uber driver account (J34).
 */
@RunWith(RobolectricTestRunner.class)
public class EarnSettingsJobsTest {

    private static EarningSettingActivity openSettings() {
        EarningSettingActivity settings = Robolectric.buildActivity(EarningSettingActivity.class).setup().get();
        // Clearing right after setup means the next getNextStartedActivity returns the screen the
        // clicked row starts.
        Shadows.shadowOf(settings).clearNextStartedActivities(); // what signing up started
        return settings;
    }

    @Test
    public void setThePayPalEmail() throws Exception {
        JobHarness.signUp("paypal@driver.example");
        EarningSettingActivity settings = openSettings();
        settings.findViewById(R.id.payment_layout).performClick();
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        final PaymentConfigurationActivity payment =
                Robolectric.buildActivity(PaymentConfigurationActivity.class, next).setup().get();
        payment.findViewById(R.id.paypal_layout).performClick();
        next = Shadows.shadowOf(payment).getNextStartedActivity();
        final PaymentConnectActivity connect = Robolectric.buildActivity(PaymentConnectActivity.class, next).setup().get();

        ((EditText) connect.findViewById(R.id.txtEmail)).setText("not an e-mail");
        // An invalid address must keep the screen open and show a dialog. Both are checked at once
        // after the click.
        connect.findViewById(R.id.btn_submit).performClick();
        assertFalse(connect.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) connect.findViewById(R.id.txtEmail)).setText(" payouts@pay.example ");
        connect.findViewById(R.id.btn_submit).performClick();
        // The connect screen must finish first. The payment screen's text is then polled, because
        // it changes only after the save.
        JobHarness.waitFor(connect::isFinishing);
        final TextView shown = (TextView) payment.findViewById(R.id.txt_paypal);
        JobHarness.waitFor(() -> "payouts@pay.example".contentEquals(shown.getText()));
    }

    @Test
    public void connectingUberSignsInThroughItsPageAndItsCode() throws Exception {
        JobHarness.signUp("uber@driver.example");
        EarningSettingActivity settings = openSettings();
        settings.findViewById(R.id.uber_layout).performClick();
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(EarnUberConnectActivity.class.getName(), next.getComponent().getClassName());
        EarnUberConnectActivity connect = Robolectric.buildActivity(EarnUberConnectActivity.class, next).setup().get();
        connect.findViewById(R.id.btn_connect).performClick();
        next = Shadows.shadowOf(connect).getNextStartedActivity();
        EarnUberLoginActivity login = Robolectric.buildActivity(EarnUberLoginActivity.class, next).setup().get();

        WebView web = (WebView) login.findViewById(R.id.web_view);
        // The loaded URL is parsed to check its redirect_uri. The same page is kept to compare
        // against a later reload.
        Uri page = Uri.parse(Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.drivers-app.example/m/service/uber/redirect/", page.getQueryParameter("redirect_uri"));
        // a redirect without a code (permissions refused) starts the sign-in again
        web.loadUrl("about:blank");
        // The WebViewClient's shouldOverrideUrlLoading is called directly, as a real redirect
        // would call it, because no page navigation happens here.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.drivers-app.example/m/service/uber/redirect/?error=access_denied");
        assertEquals(page.toString(), Shadows.shadowOf(web).getLastLoadedUrl());
        // the driver allows it: the code buys Uber's tokens, which the server keeps
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.drivers-app.example/m/service/uber/redirect/?code=driver-allowed");
        // Both the stored signed-in flag and the login screen finishing are required.
        JobHarness.waitFor(() -> new SharedPrefsHelper(login).getUberSignedIn() && login.isFinishing());
    }

    @Test
    public void disconnectAConnectedUberAccount() throws Exception {
        int userId = JobHarness.signUp("uber-off@driver.example");
        // the state a completed Uber sign-in leaves: the server holds the tokens, the app its flag
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.api.example/m/user/" + userId
                + "/uber/activate/").openConnection();
        // The form body is written through the output stream. getResponseCode then completes the
        // request, and it must return 200 before the app-side flag is set.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("userId=" + userId + "&apiKey=" + SharedPrefHelper.getApiKey(
                    org.robolectric.RuntimeEnvironment.getApplication()) + "&access_token=t&refresh_token=r")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        new com.calleto.workers.helpers.SharedPrefsHelper(org.robolectric.RuntimeEnvironment.getApplication())
                .setUberSignedIn(true);

        final EarningSettingActivity settings = openSettings();
        // Visible status text confirms that the settings screen read the prepared state before the
        // row is clicked.
        assertTrue(settings.findViewById(R.id.txt_status).isShown());
        settings.findViewById(R.id.uber_layout).performClick();
        // With the flag set, the row starts the disconnect screen, which the next line builds.
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        final EarnUberDisconnectActivity disconnect =
                Robolectric.buildActivity(EarnUberDisconnectActivity.class, next).setup().get();
        disconnect.findViewById(R.id.btn_disconnect).performClick();
        // The deactivate request is awaited first, then the cleared flag, so both the server side
        // and the device side must change.
        JobHarness.waitFor(() -> ((List<?>) LocalServer.call("requests"))
                .contains("POST www.api.example/m/user/" + userId + "/uber/deactivate/"));
        JobHarness.waitFor(() -> !new com.calleto.workers.helpers.SharedPrefsHelper(disconnect).getUberSignedIn());
    }
}
