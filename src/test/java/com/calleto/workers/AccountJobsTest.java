/*
 * Drives the app's account screens under Robolectric by clicking real views, with network calls
 * answered by the local server. Each test checks what a flow stores through SharedPrefHelper and
 * which activity it opens next. Before each test the length of the server's request log is
 * recorded, so posted looks only at requests that test made. After each test the Amazon account is
 * cleared. Asynchronous replies are awaited with JobHarness.waitFor on a visible effect, such as a
 * stored user id, a toast or a re-enabled button.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.User;
import com.calleto.workers.activity.LocationPermissionActivity;
import com.calleto.workers.helpers.SharedPrefHelper;

import org.junit.After;
import org.junit.Before;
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

import java.util.List;

import localserver.LocalServer;

/**
 * The account jobs from the tutorial on: sign up, log in (password or Amazon), reset the password,
 * grant the location permission, log out; each against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Size of the server's request log before this test; posted starts reading at this index.
     */
    private int earlier;

    @Before
    public void skipEarlierRequests() throws Exception {
        earlier = ((List<?>) LocalServer.call("requests")).size();
    }

    @After
    public void noAmazonAccount() {
        // The cancelled-sign-in test sets no account and expects a cancellation, so an account
        // left over from an Amazon test would break it.
        AuthorizationManager.setAccount(null);
    }

    private static String next(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity. When none is left it returns null and this line throws
        // NullPointerException.
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Whether this test sent a POST to the local server's path. */
    @SuppressWarnings("unchecked")
    private boolean posted(String path) throws Exception {
        List<String> all = (List<String>) LocalServer.call("requests");
        // For example, with earlier at 4 and six logged requests, only the entries at 4 and 5 are
        // checked. A match needs the entry to start with POST and end with the given path.
        for (String r : all.subList(earlier, all.size())) {
            if (r.startsWith("POST ") && r.endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    private LoginActivity typeLogin(String email, String password) {
        // The login layout reuses the signupEmail and signupPassword ids for its fields.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.signupEmail)).setText(email);
        ((TextView) login.findViewById(R.id.signupPassword)).setText(password);
        return login;
    }

    @Test
    public void tutorialLeadsToLogin() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // the first page's dots as paging sets them
        assertEquals(tutorial.getDrawable(R.drawable.dark_dot).getConstantState(), tutorial.findViewById(R.id.dotOne).getBackground().getConstantState());
        assertEquals(tutorial.getDrawable(R.drawable.light_dot).getConstantState(), tutorial.findViewById(R.id.dotTwo).getBackground().getConstantState());
        tutorial.findViewById(R.id.loginButton).performClick();

        // Clicking the login button also marks the tutorial as done, besides opening the login
        // screen.
        assertTrue(SharedPrefHelper.getTutorialComplete(context));
        assertEquals(LoginActivity.class.getName(), next(tutorial));
    }

    @Test
    public void signUpStoresTheSessionAndOpensOnboarding() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((TextView) signup.findViewById(R.id.signupEmail)).setText("new@account.example");
        ((TextView) signup.findViewById(R.id.signupPassword)).setText("secret");
        signup.findViewById(R.id.signupButton).performClick();
        // Signing up answers asynchronously; a nonzero user id shows that the server's reply has
        // been stored.
        JobHarness.waitFor(() -> SharedPrefHelper.getUserId(context) != 0);

        assertTrue(posted("/m/signup/"));
        assertTrue(SharedPrefHelper.getApiKey(context) != null);
        assertEquals(OnBoardActivity.class.getName(), next(signup));
    }

    @Test
    public void signUpTwiceWithOneEmailIsRefused() throws Exception {
        JobHarness.signUp("twice@account.example");
        // Logging out locally leaves the account on the server, so the second signup with the same
        // e-mail is the one refused.
        SharedPrefHelper.logout(context);

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((TextView) signup.findViewById(R.id.signupEmail)).setText("twice@account.example");
        ((TextView) signup.findViewById(R.id.signupPassword)).setText("other");
        signup.findViewById(R.id.signupButton).performClick();
        // A refusal stores no id to wait for, so the test waits for the toast. It then checks that
        // no id was stored and the screen stayed open.
        JobHarness.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(0, SharedPrefHelper.getUserId(context));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        int id = JobHarness.signUp("login@account.example");
        SharedPrefHelper.logout(context);

        LoginActivity login = typeLogin("login@account.example", "secret");
        login.findViewById(R.id.loginButton).performClick();
        JobHarness.waitFor(() -> SharedPrefHelper.getUserId(context) != 0);

        // The id the login stores must be the one the earlier signup returned.
        assertEquals(id, SharedPrefHelper.getUserId(context));
        assertEquals(OnBoardActivity.class.getName(), next(login));
    }

    @Test
    public void aWrongPasswordOrNoNetworkKeepsTheUserOut() throws Exception {
        JobHarness.signUp("refused@account.example");
        SharedPrefHelper.logout(context);

        LoginActivity login = typeLogin("refused@account.example", "wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The re-enabled button marks the end of the refused request.
        JobHarness.waitFor(() -> login.findViewById(R.id.loginButton).isEnabled());
        assertEquals(0, SharedPrefHelper.getUserId(context));
        assertEquals(context.getString(R.string.error_login_general), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second attempt is refused even though the password is now
        // right. The toast and the enabled button are checked at once, without waiting.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ((TextView) login.findViewById(R.id.signupPassword)).setText("secret");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(context.getString(R.string.error_no_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, SharedPrefHelper.getUserId(context));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void logInWithAmazon() throws Exception {
        // The account set here is what the Amazon sign-in hands back to the app, which then posts
        // it to the server's Amazon login path.
        AuthorizationManager.setAccount(new User("amzn1.account.1", "Ann Lee", "ann@account.example"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_amazon).performClick();
        JobHarness.waitFor(() -> SharedPrefHelper.getUserId(context) != 0);

        assertTrue(posted("/m/amazon/login/"));
        assertEquals(OnBoardActivity.class.getName(), next(login));
    }

    @Test
    public void aRefusedOrOfflineAmazonLoginGivesTheScreenBack() throws Exception {
        // an Amazon account that shares no e-mail address: the server refuses it
        AuthorizationManager.setAccount(new User("amzn1.account.2", "No Mail", null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View amazon = login.findViewById(R.id.login_with_amazon);
        amazon.performClick();
        JobHarness.waitFor(() -> context.getString(R.string.error_login_general).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(posted("/m/amazon/login/"));
        // "Given back" means the Amazon button is visible again and the latest dialog is no longer
        // showing.
        assertEquals(View.VISIBLE, amazon.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        amazon.performClick();
        // The offline refusal needs no server reply, so running the main looper's queued work is
        // enough to see its toast.
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.error_no_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, amazon.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, SharedPrefHelper.getUserId(context));
    }

    @Test
    public void aCancelledAmazonSignInSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_amazon).performClick();
        // No account is set, so the sign-in cancels; idling the looper delivers that result before
        // the toast is read.
        ShadowLooper.idleMainLooper();

        assertEquals("Amazon Authorization cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(posted("/m/amazon/login/"));
    }

    @Test
    public void resetPasswordOpensTheWebPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.passwordLink).performClick();

        // Resetting the password happens in the browser: the app only starts an ACTION_VIEW intent
        // for the reset_password_link string.
        Intent web = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(context.getString(R.string.reset_password_link), web.getDataString());
    }

    @Test
    public void grantingLocationClosesThePermissionScreen() throws Exception {
        JobHarness.signUp("where@account.example");
        SharedPrefHelper.setOnBoardComplete(context, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the activity-recognition prompt (8001) comes first; once it is answered the location check runs
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // Calling onRequestPermissionsResult directly plays the user's answer to the system
        // prompt. The permission is granted on the application first, so a later permission check
        // agrees with it.
        main.onRequestPermissionsResult(8001, new String[] {Manifest.permission.ACTIVITY_RECOGNITION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent ask = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LocationPermissionActivity.class.getName(), ask.getComponent().getClassName());

        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class, ask).setup().get();
        screen.findViewById(R.id.location_permission_allow).performClick();
        // The permissions are read back from what the screen requested rather than named here, so
        // the test follows whatever the screen asks for.
        String[] asked = Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission reads as
        // granted.
        int[] granted = new int[asked.length];
        screen.onRequestPermissionsResult(Shadows.shadowOf(screen).getLastRequestedPermission().requestCode,
                asked, granted);

        // Granting closes the screen at once, but the nonzero getZendriverId value is stored
        // later, so the test waits for it.
        assertTrue(screen.isFinishing());
        JobHarness.waitFor(() -> SharedPrefHelper.getZendriverId(context) != 0);
        assertEquals(PackageManager.PERMISSION_GRANTED, context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void logOutFromSettings() throws Exception {
        JobHarness.signUp("bye@account.example");
        SharedPrefHelper.setOnBoardComplete(context, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        // Switching tabs attaches the settings fragment through posted work, so the looper is
        // idled before the logout view is looked up.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The logout is confirmed with the dialog's positive button; idling the looper then runs
        // the work the click posted.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(SharedPrefHelper.getApiKey(context));
        assertEquals(0, SharedPrefHelper.getUserId(context));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main));
    }
}
