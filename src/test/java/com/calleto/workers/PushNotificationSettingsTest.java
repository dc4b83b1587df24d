/*
 * Checks that switching off one push-notification type on the push settings screen clears only the
 * trip flag on SherpaApplication. The chat, day and ads flags must stay set.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing which push notifications to receive, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationSettingsTest {

    @Test
    public void aSwitchChangesOnlyItsFlag() throws Exception {
        JobHarness.signUp("push@driver.example");
        // As MainActivity leaves them after reading the server's config: all on.
        SherpaApplication.chatPush = SherpaApplication.dayPush = true;
        SherpaApplication.tripPush = SherpaApplication.adsPush = true;

        PushNotificationSettingsActivity settings =
                Robolectric.buildActivity(PushNotificationSettingsActivity.class).setup().get();
        settings.findViewById(R.id.switch_trip_push).performClick();
        // Polls instead of asserting at once, because nothing here requires the flag to change
        // inside performClick. The three checks below only mean something once tripPush has
        // flipped.
        JobHarness.waitFor(() -> !SherpaApplication.tripPush);

        assertEquals(true, SherpaApplication.chatPush);
        assertEquals(true, SherpaApplication.dayPush);
        assertEquals(true, SherpaApplication.adsPush);
    }
}
