/*
 * Tests the Settings tab end to end against the local server: membership status and the in-app
 * upgrade, and profile edits, including the offline and server-refusal cases. It also covers the
 * referral screen's share targets, the FAQ, terms and privacy pages, the navigation-app choice,
 * GCM pushes turned into notifications, and the update prompt. Most tests sign a driver up, open
 * MainActivity on its settings tab through openSettings, and follow started intents with next.
 * They then build those activities themselves from the same intents. Two values set by tests
 * outlive a test: PlayBilling's test payment flag and the server's latest-version setting. reset
 * puts both back after each test.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calleto.workers.activity.HtmlActivity;
import com.calleto.workers.billing.PlayBilling;
import com.calleto.workers.gcm.SherpaGcmListenerService;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.setting.ProfileSettingActivity;
import com.facebook.FacebookActivity;
import com.google.android.gms.gcm.GcmListenerService;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The settings tab's jobs (membership, profile, referral, web pages, navigation app), push
 * messages and the update prompt, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test. anExpiredTrialUpgradesOnceTheStoreHasBeenPaid turns the store payment
     * on, and aNewerVersionPromptsAnUpdate raises the server's latest version. Either change left
     * in place would alter what later tests see.
     */
    @After
    public void reset() throws Exception {
        PlayBilling.setPaidForTest(false);
        LocalServer.call("setLatestAndroid", 137, false);
    }

    /** Signs a driver up and opens the main screen on its settings tab. */
    private static MainActivity openSettings(String email) throws Exception {
        JobHarness.signUp(email);
        // Marks onboarding done, as the onboarding screen does, before the main screen is built.
        SharedPrefHelper.setOnBoardComplete(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        // Runs the tab switch's pending main-thread work, so the settings fragment's views exist
        // when the caller looks them up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Removes and returns the oldest intent started by the given activity that has not been read
     * yet, or null when none is left.
     */
    private static Intent next(android.app.Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anExpiredTrialUpgradesOnceTheStoreHasBeenPaid() throws Exception {
        final MainActivity main = openSettings("upgrade@settings.example");
        int id = SharedPrefHelper.getUserId(context);
        // Moves the trial end to yesterday on the server. The fragment's onResume is then called
        // by hand so it fetches again and shows the expired text.
        LocalServer.call("setTrialExpiration", id, LocalDate.now().minusDays(1).toString());
        main.getSupportFragmentManager().findFragmentByTag("settings").onResume();
        final TextView days = main.findViewById(R.id.daysRemaining);
        JobHarness.waitFor(() -> "Your free trial has expired".equals(days.getText().toString()));

        // Tapping the status row starts InAppPremiumActivity. The test builds that activity from
        // the very intent it was started with, so any extras carry over.
        main.findViewById(R.id.subscriptionStatus).performClick();
        Intent upgrade = next(main);
        assertEquals(InAppPremiumActivity.class.getName(), upgrade.getComponent().getClassName());
        InAppPremiumActivity premium = Robolectric.buildActivity(InAppPremiumActivity.class, upgrade).setup().get();
        // Picks the annual plan first; the final assertion expects plan type 1 to be stored for
        // it.
        premium.findViewById(R.id.annual_layout).performClick();
        premium.findViewById(R.id.premiumUpgradeButton).performClick();
        // the store takes the payment; the server learns of it on its own
        PlayBilling.setPaidForTest(true);
        // The store flag and the server's premium flag are both set before the buy button is
        // tapped. The dialog's confirmation then finds the purchase paid on both sides.
        LocalServer.call("setPremium", id, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.premium_dialog_buy).performClick();
        // Each poll advances the main looper by one second so posted steps can run. Polling stops
        // once the latest dialog is a PremiumSuccessDialog.
        JobHarness.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return ShadowDialog.getLatestDialog() instanceof PremiumSuccessDialog;
        });
        assertEquals(1, SharedPrefHelper.getUpgradePlanType(context));
    }

    @Test
    public void aPremiumMemberIsShownAsMemberAndCannotUpgradeAgain() throws Exception {
        JobHarness.signUp("member@settings.example");
        // Premium is set on the server before MainActivity starts, so the first status fetch
        // already yields the member string.
        LocalServer.call("setPremium", SharedPrefHelper.getUserId(context), true);
        SharedPrefHelper.setOnBoardComplete(context, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        ShadowLooper.idleMainLooper();
        final TextView days = main.findViewById(R.id.daysRemaining);
        JobHarness.waitFor(() -> context.getString(R.string.member).equals(days.getText().toString()));

        // For a member, the status row takes no clicks and its arrow is hidden, so the upgrade
        // screen cannot be reached from here.
        assertFalse(main.findViewById(R.id.subscriptionStatus).isClickable());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.membershipStatusArrow).getVisibility());
    }

    @Test
    public void editProfileSavesToTheServer() throws Exception {
        MainActivity main = openSettings("profile@settings.example");
        main.findViewById(R.id.profileSettings).performClick();
        // The profile screen is built from the intent that the profileSettings click started.
        ProfileSettingActivity profile = Robolectric.buildActivity(ProfileSettingActivity.class, next(main)).setup().get();
        ((TextView) profile.findViewById(R.id.editFirstName)).setText("Dana");
        ((TextView) profile.findViewById(R.id.editPhone)).setText("4155550100");
        ((TextView) profile.findViewById(R.id.editEmail)).setText("dana@settings.example");
        profile.findViewById(R.id.txt_save).performClick();
        final TextView save = profile.findViewById(R.id.txt_save);
        // Saving is asynchronous. The save button's text turning to the saved string marks the
        // server's answer, and only then are the stored name and phone checked.
        JobHarness.waitFor(() -> context.getString(R.string.txt_saved).equals(save.getText().toString()));

        assertEquals("Dana", SharedPrefHelper.getUserFirstName(context));
        assertEquals("4155550100", SharedPrefHelper.getUserPhone(context));
        // Settings and the reopened profile show the new address
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Switching to another tab and back brings the settings tab up again, so signedInAs is
        // read from what the save stored.
        tabs.setCurrentTabByTag("mileage");
        tabs.setCurrentTabByTag("settings");
        ShadowLooper.idleMainLooper();
        assertEquals("dana@settings.example", ((TextView) main.findViewById(R.id.signedInAs)).getText().toString());
        // A profile screen built with no intent still fills its fields from the stored profile, as
        // the new email shows.
        ProfileSettingActivity again = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        assertEquals("dana@settings.example", ((TextView) again.findViewById(R.id.editEmail)).getText().toString());

        // offline, a save keeps nothing
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The save then stops at once with a toast, so
        // no wait is needed, and the stored first name stays Dana.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ((TextView) again.findViewById(R.id.editFirstName)).setText("Dora");
        again.findViewById(R.id.txt_save).performClick();
        assertEquals(context.getString(R.string.error_no_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("Dana", SharedPrefHelper.getUserFirstName(context));
    }

    @Test
    public void aNewDriverWithNoPhoneSetsAFirstChatName() throws Exception {
        // chatName is a static that survives between tests. The waitFor below proves that opening
        // the main screen gives it a value.
        SherpaApplication.chatName = null; // as the app starts
        MainActivity main = openSettings("chatname@settings.example");
        JobHarness.waitFor(() -> SherpaApplication.chatName != null);
        main.findViewById(R.id.profileSettings).performClick();
        ProfileSettingActivity profile = Robolectric.buildActivity(ProfileSettingActivity.class, next(main)).setup().get();
        // The new driver has no phone on file, as the empty field shows.
        assertEquals("", ((TextView) profile.findViewById(R.id.editPhone)).getText().toString());
        ((TextView) profile.findViewById(R.id.editChatName)).setText("dana_d");
        profile.findViewById(R.id.txt_save).performClick();
        final TextView save = profile.findViewById(R.id.txt_save);
        JobHarness.waitFor(() -> context.getString(R.string.txt_saved).equals(save.getText().toString()));
        assertEquals("dana_d", SherpaApplication.chatName);
    }

    @Test
    public void aProfileEditTheServerRefusesIsRolledBack() throws Exception {
        JobHarness.signUp("taken@settings.example");
        // The first account holds the email that the later edit tries to take. Logging out lets
        // the next sign-up become the current driver.
        SharedPrefHelper.logout(context);
        JobHarness.signUp("mine@settings.example");
        // Built with no intent, the profile screen edits the currently signed-in driver.
        ProfileSettingActivity profile = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        ((TextView) profile.findViewById(R.id.editPhone)).setText("4155550100");

        ((TextView) profile.findViewById(R.id.editEmail)).setText("not an address");
        profile.findViewById(R.id.txt_save).performClick();
        // A malformed email is refused on the device with this toast text.
        assertEquals("Please input a valid email address", ShadowToast.getTextOfLatestToast());

        // a new address is saved; a refused one then rolls back to it
        ((TextView) profile.findViewById(R.id.editEmail)).setText("new.mine@settings.example");
        profile.findViewById(R.id.txt_save).performClick();
        final TextView save = profile.findViewById(R.id.txt_save);
        JobHarness.waitFor(() -> context.getString(R.string.txt_saved).equals(save.getText().toString()));

        ((TextView) profile.findViewById(R.id.editEmail)).setText("taken@settings.example");
        profile.findViewById(R.id.txt_save).performClick();
        // The server refuses an email that another account already uses. After the error toast,
        // the stored email and username must both be back at the last saved email, not the refused
        // one.
        JobHarness.waitFor(() -> context.getString(R.string.update_profile_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new.mine@settings.example", SharedPrefHelper.getUserEmail(context));
        assertEquals("new.mine@settings.example", SharedPrefHelper.getUsername(context));
    }

    @Test
    public void referAFriendSharesTheServersCode() throws Exception {
        MainActivity main = openSettings("refer@settings.example");
        // The referral code arrives from the server after the main screen starts, so it is awaited
        // before the link is checked against it.
        JobHarness.waitFor(() -> SharedPrefHelper.getReferralCode(context) != null);
        main.findViewById(R.id.referFriend).performClick();
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class, next(main)).setup().get();

        String link = ((TextView) referral.findViewById(R.id.referralLink)).getText().toString();
        assertTrue(link.contains(SharedPrefHelper.getReferralCode(context)));
        // Copy must put exactly the shown link text on the clipboard.
        referral.findViewById(R.id.linkCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        referral.findViewById(R.id.textReferral).performClick();
        // The text share is a chooser wrapping the SMS intent, whose sms_body must contain the
        // link.
        Intent sms = next(referral).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.getStringExtra("sms_body").contains(link));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as at install
        referral.findViewById(R.id.facebookReferral).performClick();
        // With INTERNET granted, the Facebook share must start FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), next(referral).getComponent().getClassName());
    }

    @Test
    public void faqTermsAndPrivacyOpenTheirPages() throws Exception {
        MainActivity main = openSettings("read@settings.example");
        main.findViewById(R.id.faq).performClick();
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, next(main)).setup().get();
        assertEquals(context.getString(R.string.faq_url),
                Shadows.shadowOf((WebView) faq.findViewById(R.id.faqWebView)).getLastLoadedUrl());

        main.findViewById(R.id.termsOfService).performClick();
        TermsOfServiceActivity tos = Robolectric.buildActivity(TermsOfServiceActivity.class, next(main)).setup().get();
        assertEquals(context.getString(R.string.tos_url),
                Shadows.shadowOf((WebView) tos.findViewById(R.id.termsOfServiceWebView)).getLastLoadedUrl());

        main.findViewById(R.id.privacyPolicy).performClick();
        // Counts the dialogs already shown, so this count becomes the index of the first dialog
        // the privacy screen opens: its loading dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        HtmlActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next(main)).setup().get();
        WebView page = privacy.findViewById(R.id.webview);
        assertEquals(context.getString(R.string.privacy_policy_url), Shadows.shadowOf(page).getLastLoadedUrl());
        // the page finishes: its "Loading..." dialog closes
        Dialog loading = ShadowDialog.getShownDialogs().get(shown);
        assertTrue(loading.isShowing());
        // Calls onPageFinished on the WebView's own client, as the WebView does when a page ends
        // loading. That call must dismiss the loading dialog.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        assertFalse(loading.isShowing());
    }

    @Test
    public void theChosenNavigationAppIsKept() throws Exception {
        MainActivity main = openSettings("nav@settings.example");
        main.findViewById(R.id.compassNavigationSettings).performClick();
        // Chooses list item 1. The choice must be stored in prefs, and the reopened dialog must
        // mark the same item checked.
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);

        assertEquals(1, main.getPrefs().getPreferredNavApp());
        main.findViewById(R.id.compassNavigationSettings).performClick();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, again.getListView().getCheckedItemPosition());
    }

    /** Delivers a pushed message the way GCM starts the listener service. */
    private static void push(String message, String extra) {
        // The listener reads a JSON message with a title and body. An optional JSON extra decides
        // where the notification leads: p_note_id leads to a post and p_campaign_id to an ad, as
        // the tests below use them.
        Intent receive = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("message", message);
        if (extra != null) {
            receive.putExtra("extra", extra);
        }
        // Calling create and then startCommand with flags 0 and start id 1 runs the service as the
        // system does for one delivered message.
        Robolectric.buildService(SherpaGcmListenerService.class, receive).create().startCommand(0, 1);
    }

    /**
     * Returns the most recently posted notification, or null when none has been posted; a null
     * result is how the tests show a push was dropped.
     */
    private Notification latest() {
        List<Notification> all = Shadows.shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void aChatReplyPushOpensThePost() throws Exception {
        int id = JobHarness.signUp("chat@settings.example");
        // Sets the tracking id to the user id. With chat pushes on, a p_note_id of 42 must lead to
        // FeedDetailsActivity with feedId 42.
        SharedPrefHelper.setZendriverId(context, id);
        SherpaApplication.chatPush = true;

        push("{\"title\":\"New reply\",\"body\":\"Someone answered you\"}", "{\"p_note_id\":42}");

        Notification shown = latest();
        assertEquals("New reply", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FeedDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(42, open.getIntExtra("feedId", 0));
    }

    @Test
    public void pushesAreShownOnlyWhenLoggedInAndTurnedOn() throws Exception {
        // A push that arrives before any sign-up is dropped. After sign-up it is still dropped
        // while chatPush is off, so both conditions are needed for a notification.
        push("{\"title\":\"Hi\",\"body\":\"there\"}", null);
        assertNull(latest());

        int id = JobHarness.signUp("quiet@settings.example");
        SharedPrefHelper.setZendriverId(context, id);
        SherpaApplication.chatPush = false;
        push("{\"title\":\"New reply\",\"body\":\"Someone answered you\"}", "{\"p_note_id\":42}");
        assertNull(latest());
    }

    @Test
    public void anAdPushIsTrackedAndOpensTheAd() throws Exception {
        int id = JobHarness.signUp("offer@settings.example");
        SharedPrefHelper.setZendriverId(context, id);
        SharedPrefHelper.setOnBoardComplete(context, true);
        SherpaApplication.adsPush = true;
        // Counts server requests first, so only the requests this push causes are searched for the
        // campaign tracking path.
        int before = ((List<?>) LocalServer.call("requests")).size();

        push("{\"title\":\"Offer\",\"body\":\"Fuel for less\"}", "{\"p_campaign_id\":7}");
        JobHarness.waitFor(() -> {
            List<?> all = (List<?>) LocalServer.call("requests");
            return all.subList(before, all.size()).toString().contains("/m/campaign/track/");
        });
        // The notification's saved intent opens MainActivity, which must then start AdActivity
        // with the campaign id 7 as adId.
        Intent open = Shadows.shadowOf(latest().contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent ad = next(main);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(7, ad.getIntExtra("adId", 0));
    }

    @Test
    public void aNewerVersionPromptsAnUpdate() throws Exception {
        JobHarness.signUp("update@settings.example");
        SharedPrefHelper.setOnBoardComplete(context, true);
        // Raises the server's latest version to 140 with its flag set. lastPromptUpdateVersion is
        // static and is cleared so that an earlier prompt cannot hold this one back.
        LocalServer.call("setLatestAndroid", 140, true);
        SherpaApplication.lastPromptUpdateVersion = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt cannot be cancelled and hides its negative button, so the only way out is the
        // positive button.
        assertFalse(Shadows.shadowOf(prompt).isCancelable());
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button must open the store page for this app's own package.
        assertEquals("market://details?id=" + context.getPackageName(), next(main).getDataString());
    }
}
