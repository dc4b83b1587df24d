package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.calleto.workers.helpers.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Choosing which push notifications to receive, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationSettingsTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void aSwitchChangesOnlyItsFlag() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((TextView) signup.findViewById(R.id.signupEmail)).setText("push@driver.example");
        ((TextView) signup.findViewById(R.id.signupPassword)).setText("secret");
        signup.findViewById(R.id.signupButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPrefHelper.getUserId(context) != 0;
            }
        });
        // As MainActivity leaves them after reading the server's config: all on.
        SherpaApplication.chatPush = SherpaApplication.dayPush = true;
        SherpaApplication.tripPush = SherpaApplication.adsPush = true;

        PushNotificationSettingsActivity settings =
                Robolectric.buildActivity(PushNotificationSettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_trip_push).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SherpaApplication.tripPush;
            }
        });

        assertEquals(true, SherpaApplication.chatPush);
        assertEquals(true, SherpaApplication.dayPush);
        assertEquals(true, SherpaApplication.adsPush);
    }
}
