/*
 * Checks end to end that the app's requests reach the local server and that its answers are
 * stored. The cases are the login session, a shared hotspot place returned among the trending
 * ones, and the membership the splash screen saves. Each test first signs up through
 * JobHarness.signUp, which returns the user id and leaves an api key stored. It then waits with
 * waitFor on a stored value, a callback's result or a finishing activity.
 */
package com.calleto.workers;

import static com.calleto.workers.JobHarness.signUp;
import static com.calleto.workers.JobHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.HotspotModel;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's calls reach the local server through the setting (hosts file + trust store), with the
 * URLs as the code writes them: Volley on the base API, Volley on another first-party host, and
 * Retrofit's Endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A wrong password is refused and stores nothing; the right one stores the server's session. */
    @Test
    public void loginStoresTheSessionTheServerGives() throws Exception {
        int id = signUp("login@driver.example");
        String apiKey = SharedPrefHelper.getApiKey(context);
        // Clearing the key and id logs out only on the device; the server still knows the account,
        // so the saved key can be compared later.
        SharedPrefHelper.setApiKey(context, null); // logged out
        SharedPrefHelper.setUserId(context, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.signupEmail)).setText("login@driver.example");
        ((TextView) login.findViewById(R.id.signupPassword)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The button being enabled again marks the refused request as finished, so the null key is
        // checked after the reply rather than before it.
        waitFor(() -> login.findViewById(R.id.loginButton).isEnabled());
        assertNull(SharedPrefHelper.getApiKey(context));

        ((TextView) login.findViewById(R.id.signupPassword)).setText("secret");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> SharedPrefHelper.getApiKey(context) != null);

        // The right password must bring back the same api key and id that signup stored.
        assertEquals(apiKey, SharedPrefHelper.getApiKey(context));
        assertEquals(id, SharedPrefHelper.getUserId(context));
    }

    /** A place shared to the hotspot host comes back among the trending places there. */
    @Test
    public void sharedPlaceIsAmongTheTrendingOnes() throws Exception {
        signUp("hotspot@driver.example");
        SharedPrefsHelper prefs = new SharedPrefsHelper(context);
        // Callbacks may run off the test thread, so results pass through an AtomicReference that
        // waitFor watches until it is set.
        AtomicReference<String> shared = new AtomicReference<>();
        HotspotModel.instance().sharePoi(context, prefs, "Stadium gate", "0,1,2,3,4,5,6", "7,8",
                37.77, -122.42, "after games", (data, url) -> { shared.set((String) data); return null; });
        waitFor(() -> shared.get() != null);

        AtomicReference<String> trending = new AtomicReference<>();
        // The place just shared must come back as the first entry of the pois array in this reply.
        HotspotModel.instance().getHotPois(context, prefs, 37.78, -122.41, 3, 8,
                (data, url) -> { trending.set((String) data); return null; });
        waitFor(() -> trending.get() != null);

        assertEquals("Stadium gate", new JSONObject(trending.get()).getJSONArray("pois").getJSONObject(0)
                .getString("poi_name"));
    }

    /**
     * The splash screen stores the membership Retrofit brings: the trial ended at signup and the
     * user isn't premium until the server (here: the test) says so.
     */
    @Test
    public void splashStoresTheMembershipFromTheServer() throws Exception {
        int id = signUp("splash@driver.example");
        SharedPrefHelper.setTutorialComplete(context, true);
        SharedPrefHelper.setZendriverId(context, id);
        SharedPrefsHelper prefs = new SharedPrefsHelper(context);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The test treats the splash screen finishing as the point at which the membership has
        // been stored.
        waitFor(splash::isFinishing);
        assertFalse(prefs.getPremium());
        // A fresh signup is not premium, and its expiration date is already before today.
        assertTrue(LocalDate.parse(prefs.getMembershipExpirationDate()).isBefore(LocalDate.now()));

        // The server is told to make this id premium; a second splash screen then fetches and
        // stores true.
        LocalServer.call("setPremium", id, true);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(again::isFinishing);
        assertTrue(prefs.getPremium());
    }
}
