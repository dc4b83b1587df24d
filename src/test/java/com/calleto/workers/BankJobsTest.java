/*
 * Walks the earnings bank-linking flow from the tracking settings. With no bank the tutorial
 * opens, linking one leads to the bank list, a second bank is added from the list and one is
 * removed. The bank-link web page is never rendered. Instead linkBank does the page's work with
 * plain HTTP posts and hands the final redirect URL to the activity's WebViewClient, then waits
 * for BankConnectActivity to finish.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.workers.setting.BankConnectActivity;
import com.calleto.workers.setting.BankTutorialActivity;
import com.calleto.workers.setting.EarningBanksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calleto.workers.helpers.SharedPrefHelper;

/**
 * Linking and removing bank accounts for earnings import (J28), from the tracking settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BankJobsTest {

    /** What the bank-link page does in BankConnectActivity's WebView: the user names a bank and submits. */
    private static void linkBank(BankConnectActivity connect, String bank) throws Exception {
        int userId = SharedPrefHelper.getUserId(connect);
        String apiKey = SharedPrefHelper.getApiKey(connect);
        // Opening the link page needs the stored user id and the URL-encoded api key, the session
        // that signup left.
        String page = post("https://www.api.example/m/bank/connect/",
                "userId=" + userId + "&apiKey=" + URLEncoder.encode(apiKey, "UTF-8"));
        // The page's form action is found with a regex. find's result is not checked, so a page
        // without an action makes group(1) throw IllegalStateException.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        action.find();
        StringBuilder form = new StringBuilder("institution=" + URLEncoder.encode(bank, "UTF-8"));
        // Every hidden input is copied into the form after the institution field, with its value
        // URL-encoded, so any token the page carries is sent back.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        String done = post("https://www.api.example" + action.group(1), form.toString());
        // The refresh target is everything from url= up to the next double quote, as in a meta
        // refresh's content attribute.
        Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(done);
        refresh.find();
        WebView web = (WebView) connect.findViewById(R.id.bank_web_view);
        // Passing that URL to shouldOverrideUrlLoading is what a redirect inside the WebView would
        // trigger; the activity's finishing is then awaited.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, refresh.group(1));
        JobHarness.waitFor(connect::isFinishing);
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // InputStream.transferTo copies the whole body, which is then decoded as UTF-8.
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    @Test
    public void linkABankThroughTheTutorialThenAddAnotherAndRemoveOne() throws Exception {
        JobHarness.signUp("banks@driver.example");
        MileageTrackingSettingActivity settings =
                Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();
        // This makes the next intent read the one that the earnings click opens.
        Shadows.shadowOf(settings).clearNextStartedActivities(); // what signing up started
        settings.findViewById(R.id.earning_layout).performClick();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity below
        // still gets it.
        JobHarness.waitFor(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        // no bank yet: the tutorial
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(BankTutorialActivity.class.getName(), next.getComponent().getClassName());
        BankTutorialActivity tutorial = Robolectric.buildActivity(BankTutorialActivity.class, next).setup().get();
        // the first page's dots as paging sets them
        assertEquals(tutorial.getDrawable(R.drawable.dark_dot).getConstantState(), tutorial.findViewById(R.id.dotOne).getBackground().getConstantState());
        assertEquals(tutorial.getDrawable(R.drawable.gray_light_dot).getConstantState(), tutorial.findViewById(R.id.dotTwo).getBackground().getConstantState());
        tutorial.findViewById(R.id.btn_connect_bank).performClick();
        next = Shadows.shadowOf(tutorial).getNextStartedActivity();
        // The tutorial's connect button starts BankConnectActivity, through which the first bank
        // is linked.
        linkBank(Robolectric.buildActivity(BankConnectActivity.class, next).setup().get(), "First Local Bank");

        // the tutorial hands on to the bank list, which fetches it
        next = Shadows.shadowOf(tutorial).getNextStartedActivity();
        final EarningBanksActivity banks = Robolectric.buildActivity(EarningBanksActivity.class, next).setup().get();
        final ListView rows = (ListView) banks.findViewById(R.id.bank_list_view);
        // The rows appear only once the list's reply arrives, so the count is awaited instead of
        // read at once.
        JobHarness.waitFor(() -> rows.getAdapter().getCount() == 1);

        // another one from the list's add button: the list refreshes on the broadcast
        banks.findViewById(R.id.btn_add_bank).performClick();
        next = Shadows.shadowOf(banks).getNextStartedActivity();
        linkBank(Robolectric.buildActivity(BankConnectActivity.class, next).setup().get(), "Credit Union");
        JobHarness.waitFor(() -> rows.getAdapter().getCount() == 2);

        // getView with no recycled view builds a new row for position 0, the first bank linked,
        // and its remove button is clicked. The one row left must be the second bank.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_remove_bank).performClick();
        JobHarness.waitFor(() -> rows.getAdapter().getCount() == 1);
        TextView left = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.bank_name);
        assertEquals("Credit Union", left.getText().toString());
    }
}
