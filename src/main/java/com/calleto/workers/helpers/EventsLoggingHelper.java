/*
 * Reports user actions to three event backends at once: Flurry through the static FlurryAgent,
 * Firebase Analytics and Facebook app events, with screen views going separately to a Google
 * Analytics tracker. Each action method sends the same action under a differently spelled name per
 * backend: Flurry gets an "E_..." constant, Firebase mostly an underscore form and Facebook mostly
 * a spaced form. Methods that carry data build one Bundle and pass that same Bundle to both
 * Firebase and Facebook. Flurry never receives parameters. The instance holds no state beyond the
 * three injected clients, so calls may come in any order.
 */
package com.calleto.workers.helpers;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventsLoggingHelper {

    /**
     * Firebase sink, called by every event method except trackScreen.
     */
    private FirebaseAnalytics analytics;
    /**
     * Facebook sink; names here mostly swap Firebase's underscores for spaces, for example "Get
     * Ping" against "Get_Ping".
     */
    private AppEventsLogger eventsLogger;
    /**
     * Used only by trackScreen; no other method sends hits to this tracker.
     */
    private Tracker tracker;

    /**
     * All three clients are used without null checks. A null argument only fails later, when the
     * first method that touches it is called.
     */
    public EventsLoggingHelper(FirebaseAnalytics analytics, AppEventsLogger eventsLogger, Tracker tracker) {
        this.analytics = analytics;
        this.eventsLogger = eventsLogger;
        this.tracker = tracker;
    }

    /**
     * The user id reaches only Firebase and Facebook. For example, login(42) logs
     * "E_LOGIN_SUCCESS" to Flurry with no data, then "login" to Firebase and "Login" to Facebook,
     * both carrying user_id=42 in the shared bundle.
     */
    public void login(int userId) {
        FlurryAgent.logEvent("E_LOGIN_SUCCESS");
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        analytics.logEvent("login", bundle);
        eventsLogger.logEvent("Login", bundle);
    }

    /**
     * Same shape as login, with sign-up names: "sign_up" to Firebase and "Signup" to Facebook,
     * both with user_id.
     */
    public void signup(int userId) {
        FlurryAgent.logEvent("E_SIGNUP_SUCCESS");
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        analytics.logEvent("sign_up", bundle);
        eventsLogger.logEvent("Signup", bundle);
    }

    /**
     * Click events carry no parameters, so null is passed as the parameter bundle to both
     * backends. Every method below follows this pattern except trackScreen and changedMaxRadius.
     */
    public void getPing() {
        FlurryAgent.logEvent("E_CLICK_GET_PING");
        analytics.logEvent("Get_Ping", null);
        eventsLogger.logEvent("Get Ping", null);
    }

    public void navigate() {
        FlurryAgent.logEvent("E_CLICK_NAVIGATE");
        analytics.logEvent("Navigate", null);
        eventsLogger.logEvent("Navigate", null);
    }

    public void feedbackPositive() {
        FlurryAgent.logEvent("E_CLICK_FEEDBACK_POSITIVE");
        analytics.logEvent("Feedback_positive", null);
        eventsLogger.logEvent("Feedback positive", null);
    }

    public void feedbackNegative() {
        FlurryAgent.logEvent("E_CLICK_FEEDBACK_NEGATIVE");
        analytics.logEvent("Feedback_negative", null);
        eventsLogger.logEvent("Feedback negative", null);
    }

    public void inviteText() {
        FlurryAgent.logEvent("E_CLICK_INVITE_TEXT");
        analytics.logEvent("Invite_text", null);
        eventsLogger.logEvent("Invite text", null);
    }

    public void inviteEmail() {
        FlurryAgent.logEvent("E_CLICK_INVITE_EMAIL");
        analytics.logEvent("Invite_email", null);
        eventsLogger.logEvent("Invite email", null);
    }

    public void inviteFacebook() {
        FlurryAgent.logEvent("E_CLICK_INVITE_FACEBOOK");
        analytics.logEvent("Invite_Facebook", null);
        eventsLogger.logEvent("Invite Facebook", null);
    }

    public void inviteOther() {
        FlurryAgent.logEvent("E_CLICK_INVITE_OTHER");
        analytics.logEvent("Invite_other", null);
        eventsLogger.logEvent("Invite other", null);
    }

    public void inviteCopyLink() {
        FlurryAgent.logEvent("E_CLICK_INVITE_COPY_LINK");
        analytics.logEvent("Invite_copy_link", null);
        eventsLogger.logEvent("Invite copy link", null);
    }

    public void installTracker() {
        FlurryAgent.logEvent("E_CLICK_INSTALL_TRACKER");
        analytics.logEvent("Install_Tracker", null);
        eventsLogger.logEvent("Install Tracker", null);
    }

    public void installPulse() {
        FlurryAgent.logEvent("E_CLICK_INSTALL_PULSE");
        analytics.logEvent("Install_Pulse", null);
        eventsLogger.logEvent("Install Pulse", null);
    }

    public void settingsFaq() {
        FlurryAgent.logEvent("E_CLICK_FAQ");
        analytics.logEvent("FAQ", null);
        eventsLogger.logEvent("FAQ", null);
    }

    public void settingsFeedback() {
        FlurryAgent.logEvent("E_CLICK_EMAIL_FEEDBACK");
        analytics.logEvent("Email_Feedback", null);
        eventsLogger.logEvent("Email Feedback", null);
    }

    public void settingsTos() {
        FlurryAgent.logEvent("E_CLICK_TOS");
        analytics.logEvent("TOS", null);
        eventsLogger.logEvent("TOS", null);
    }

    public void settingsPrivacyPolicy() {
        FlurryAgent.logEvent("E_CLICK_PRIVACY_POLICY");
        analytics.logEvent("Privacy_policy", null);
        eventsLogger.logEvent("Privacy policy", null);
    }

    public void logout() {
        FlurryAgent.logEvent("E_CLICK_LOGOUT");
        analytics.logEvent("Logout", null);
        eventsLogger.logEvent("Logout", null);
    }

    /**
     * setScreenName stores the name on the tracker itself, so it also applies to later hits from
     * the same tracker. The empty ScreenViewBuilder hit then records a view under that name.
     */
    public void trackScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void notUberDriver() {
        FlurryAgent.logEvent("E_CLICK_NOT_UBER");
        analytics.logEvent("Not_Uber_Driver", null);
        eventsLogger.logEvent("Not Uber Driver", null);
    }

    public void sharedInviteCodeFB() {
        FlurryAgent.logEvent("E_CLICK_SHARE_INVITE_CODE_FB");
        analytics.logEvent("Shared_invite_code_FB", null);
        eventsLogger.logEvent("Shared invite code FB", null);
    }

    public void sharedInviteCodeTwitter() {
        FlurryAgent.logEvent("E_CLICK_SHARE_INVITE_CODE_TWITTER");
        analytics.logEvent("Shared_invite_code_Twitter", null);
        eventsLogger.logEvent("Shared invite code Twitter", null);
    }

    public void sharedInviteCodeEmail() {
        FlurryAgent.logEvent("E_CLICK_SHARE_INVITE_CODE_EMAIL");
        analytics.logEvent("Shared_invite_code_Email", null);
        eventsLogger.logEvent("Shared invite code Email", null);
    }

    public void cancelRouting() {
        FlurryAgent.logEvent("E_CLICK_CANCEL_ROUTING");
        analytics.logEvent("Cancelled_routing", null);
        eventsLogger.logEvent("Cancelled routing", null);
    }

    /**
     * The radius only reaches Firebase and Facebook through the bundle. Flurry gets just the click
     * name. Unlike the other methods, Facebook receives the underscore spelling
     * "Change_max_radius" here.
     */
    public void changedMaxRadius(int radius) {
        Bundle bundle = new Bundle();
        bundle.putInt("radius", radius);
        FlurryAgent.logEvent("E_CLICK_CHANGE_MAX_RADIUS");
        analytics.logEvent("Change_max_radius", bundle);
        eventsLogger.logEvent("Change_max_radius", bundle);
    }
}
