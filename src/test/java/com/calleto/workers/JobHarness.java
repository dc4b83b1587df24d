/*
 * Gives the Robolectric job tests their shared waiting and setup. waitFor polls a condition while
 * running the main looper, since the app's network answers are delivered there. signUp creates a
 * user through the real sign-up screen and waits until the stored user id changes to a new nonzero
 * value. It first resets EventBus's static default bus, so it must run before any screen of the
 * test registers with the bus. forgetFileProviderRoots clears FileProvider's static root cache by
 * reflection.
 */
package com.calleto.workers;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.calleto.workers.helpers.SharedPrefHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the app's job tests share: waiting for the local server's answers, and a signed-up user. */
public final class JobHarness {

    private JobHarness() {
    }

    /** Runs the main looper until done holds (the app's network answers arrive on it), 10 s at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs at most 500 rounds of one looper idle and a 20 ms sleep. The condition is checked
        // before each round, so one that already holds costs nothing.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // done is called once more after the loop, so it must be cheap and repeatable. If the
        // rounds ran out while it was still false, the test fails here.
        assertTrue(done.call());
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, made under the temporary storage of
     * the first test that shared a file; a test that shares a file starts without it.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map from authority to roots. Clearing it makes
        // the next use build the roots again under the current test's storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Signs a new user up through SignupActivity against the local server; returns the user id. */
    public static int signUp(String email) throws Exception {
        return signUp(email, "");
    }

    /** Signs a new user up with the referral code of the user who referred him. */
    public static int signUp(String email, String referral) throws Exception {
        // A fresh EventBus: the last test's one may still wait on a main-thread delivery that the
        // looper dropped when that test ended, and would deliver nothing from other threads.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // With the field set to null, the next EventBus.getDefault() creates a new bus.
        bus.setAccessible(true);
        bus.set(null, null);
        final Context context = RuntimeEnvironment.getApplication();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((TextView) signup.findViewById(R.id.signupEmail)).setText(email);
        ((TextView) signup.findViewById(R.id.signupPassword)).setText("secret");
        ((TextView) signup.findViewById(R.id.signupReferral)).setText(referral);
        // Waiting for an id that is both nonzero and different from this earlier one ensures the
        // id returned belongs to the user just signed up.
        int before = SharedPrefHelper.getUserId(context); // another user may be signed in
        signup.findViewById(R.id.signupButton).performClick();
        waitFor(() -> SharedPrefHelper.getUserId(context) != 0 && SharedPrefHelper.getUserId(context) != before);
        return SharedPrefHelper.getUserId(context);
    }
}
