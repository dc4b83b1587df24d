/*
 * Exercises the chat tab of MainActivity against LocalServer. Before each test, a fixed location
 * and geocoded address are placed in SherpaApplication statics, a uniquely named user signs up,
 * and MainActivity opens on the chat tab. Posting goes through post, which opens the compose
 * screen from the template menu, sends, and hands RESULT_OK back so the feed reloads. The reply
 * helper does the same for a post's thread. Effects on the server are checked by taking a baseline
 * with count, which counts logged requests by path suffix, and then waiting for it to grow.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.location.Address;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.workers.helpers.FeedHelper;
import com.calleto.workers.setting.ProfileSettingActivity;

import localserver.LocalServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** The Chat tab: the community feed, posting, a post's replies, votes and reports. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Shared by the helpers: post clicks inside it and feeds it results, and the tests read its
     * feed list.
     */
    private MainActivity main;
    /**
     * The signed-up user's id, used to check local vote records and to publish a story for this
     * user.
     */
    private int userId;

    @Before
    public void signUpAtAPlace() throws Exception {
        // Location and address are set before sign-up and before the screen is built. The busy
        // template takes its text from the first two address lines, joined by a space.
        SherpaApplication.latitude = 37.7749;
        SherpaApplication.longitude = -122.4194;
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Market St");
        address.setAddressLine(1, "San Francisco");
        address.setAddressLine(2, "CA 94105");
        address.setLocality("San Francisco");
        address.setAdminArea("CA");
        address.setPostalCode("94105");
        address.setLatitude(SherpaApplication.latitude);
        address.setLongitude(SherpaApplication.longitude);
        SherpaApplication.address = address;
        // The nanoTime suffix gives every test a different email, so repeated sign-ups do not
        // clash.
        userId = JobHarness.signUp("chat" + System.nanoTime() + "@driver.example");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("chat");
        // Runs the work posted by the tab switch so that the chat views exist before any test
        // looks them up.
        ShadowLooper.idleMainLooper();
    }

    private static int count(String pathEnd) throws Exception {
        int n = 0;
        for (String line : (List<String>) LocalServer.call("requests")) {
            // Counts a line only when it ends with the path, so "/vote/" also matches votes on
            // replies.
            n += line.endsWith(pathEnd) ? 1 : 0;
        }
        return n;
    }

    /** Posts text through the compose menu's template button; returns the feed list once it shows the post. */
    private ListView post(int templateButton, String extra) throws Exception {
        // The first click opens the compose menu, and the template button then starts
        // CreateFeedActivity for a result.
        main.findViewById(R.id.createFeedButton).performClick();
        main.findViewById(templateButton).performClick();
        Intent compose = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<CreateFeedActivity> create = Robolectric.buildActivity(CreateFeedActivity.class, compose).setup();
        ((TextView) create.get().findViewById(R.id.createFeedEditText)).append(extra);
        create.get().findViewById(R.id.send).performClick();
        JobHarness.waitFor(() -> create.get().isFinishing());
        // Robolectric does not deliver the result by itself, so it is handed back here to make the
        // feed reload.
        Shadows.shadowOf(main).receiveResult(compose, Activity.RESULT_OK, null);
        ListView feeds = main.findViewById(R.id.feeds);
        // Waits until row 0 ends with the posted text, which shows the newest post is listed
        // first.
        JobHarness.waitFor(() -> feeds.getAdapter() != null && feeds.getAdapter().getCount() > 0
                && ((TextView) row(feeds, 0).findViewById(R.id.feedText)).getText().toString().endsWith(extra));
        return feeds;
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new view with no recycled one, so it shows the current data.
        // Clicks on it still run the listeners the adapter binds.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void busyTemplatePostIsReadInTheFeedAndUpVoted() throws Exception {
        ListView feeds = post(R.id.createFeedBusy, " near the ballpark");
        View row = row(feeds, 0);
        String text = ((TextView) row.findViewById(R.id.feedText)).getText().toString();
        assertTrue(text, text.startsWith("It's busy @ 1 Market St San Francisco") && text.endsWith("near the ballpark"));
        // A new post starts with zero votes.
        assertEquals("0", ((TextView) row.findViewById(R.id.feedVotes)).getText().toString());

        int votes = count("/vote/");
        row.findViewById(R.id.feedVoteButton).performClick();
        // The count changes right after the tap, before the vote request is logged.
        assertEquals("1", ((TextView) row.findViewById(R.id.feedVotes)).getText().toString());
        JobHarness.waitFor(() -> count("/vote/") == votes + 1);
        // the server keeps it: a refreshed feed shows the vote
        main.findViewById(R.id.channelsButton).performClick();
        main.findViewById(R.id.txt_general).performClick();
        JobHarness.waitFor(() -> "1".equals(((TextView) row(feeds, 0).findViewById(R.id.feedVotes)).getText().toString()));
    }

    @Test
    public void openedPostTakesAReplyAReportAndIsShared() throws Exception {
        ListView feeds = post(R.id.createFeedCompose, "Airport queue is short");
        ProToolsJobsTest.lastStarted(main);
        row(feeds, 0).findViewById(R.id.feedItemInfo).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        FeedDetailsActivity details = Robolectric.buildActivity(FeedDetailsActivity.class, open).setup().get();
        ListView replies = details.findViewById(R.id.feedDetailReplies);
        // Before any reply the thread holds a single entry.
        JobHarness.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);

        ((TextView) details.findViewById(R.id.createFeedEditText)).setText("Thanks!");
        details.findViewById(R.id.feedDetailReply).performClick();
        JobHarness.waitFor(() -> replies.getAdapter().getCount() == 2);
        View reply = replies.getAdapter().getView(1, null, replies);
        assertEquals("Thanks!", ((TextView) reply.findViewById(R.id.feedReplyText)).getText().toString());

        int reports = count("/report/");
        details.findViewById(R.id.report_problem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog sends exactly one report request.
        JobHarness.waitFor(() -> count("/report/") == reports + 1);

        details.findViewById(R.id.image_share).performClick();
        Intent chooser = Shadows.shadowOf(details).getNextStartedActivity();
        // Sharing goes through a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Airport queue is short"));
    }

    /** Opens the post, replies with text once the thread has loaded; returns the thread. */
    private ListView reply(Intent open, String text) throws Exception {
        // Every call builds a new details screen from the same intent, so the thread count it
        // waits on includes earlier replies loaded from the server.
        FeedDetailsActivity details = Robolectric.buildActivity(FeedDetailsActivity.class, open).setup().get();
        ListView replies = details.findViewById(R.id.feedDetailReplies);
        JobHarness.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 0);
        int before = replies.getAdapter().getCount();
        ((TextView) details.findViewById(R.id.createFeedEditText)).setText(text);
        details.findViewById(R.id.feedDetailReply).performClick();
        JobHarness.waitFor(() -> replies.getAdapter().getCount() == before + 1);
        return replies;
    }

    @Test
    public void aReplyMentioningTheDriverIsInHisMentionsAndTakesItsOwnVote() throws Exception {
        // the feed names a driver without a chat name by his first name
        ProfileSettingActivity profile = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
        ((TextView) profile.findViewById(R.id.editFirstName)).setText("Dana");
        ((TextView) profile.findViewById(R.id.editPhone)).setText("4155550100");
        // The first name is saved first because the feed names a user who has no chat name by that
        // first name. The wait below ends when the save button's text becomes the saved string.
        profile.findViewById(R.id.txt_save).performClick();
        TextView save = profile.findViewById(R.id.txt_save);
        JobHarness.waitFor(() -> profile.getString(R.string.txt_saved).equals(save.getText().toString()));
        ListView feeds = post(R.id.createFeedCompose, "Game ends at ten");
        ProToolsJobsTest.lastStarted(main);
        row(feeds, 0).findViewById(R.id.feedItemInfo).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        reply(open, "On my way");
        // Of the two replies only the second mentions the user, so the mentions channel should
        // list just that one.
        ListView replies = reply(open, "@Dana see you there");

        // Votes on the entry at position 1 and checks that FeedHelper records the vote for that
        // entry's id and this user, and not for the entry at position 0.
        int replyId = ((JSONObject) replies.getAdapter().getItem(1)).getInt("id");
        replies.getAdapter().getView(1, null, replies).findViewById(R.id.feedReplyVoteButton).performClick();
        assertTrue(FeedHelper.isFeedVoted(replyId, userId));
        assertFalse(FeedHelper.isFeedVoted(((JSONObject) replies.getAdapter().getItem(0)).getInt("id"), userId));

        main.findViewById(R.id.channelsButton).performClick();
        main.findViewById(R.id.txt_mention).performClick();
        // The mentions channel shows exactly one row, the mentioning reply.
        JobHarness.waitFor(() -> feeds.getAdapter().getCount() == 1
                && "@Dana see you there".equals(((TextView) row(feeds, 0).findViewById(R.id.feedText)).getText().toString()));
    }

    @Test
    public void storyOpensInTheCompanionApp() throws Exception {
        // LocalServer creates a story for this user and returns its id, which the started intent
        // must carry.
        int story = (Integer) LocalServer.call("publish", userId, 4, "A driver's day downtown");
        ListView feeds = main.findViewById(R.id.feeds);
        main.findViewById(R.id.channelsButton).performClick();
        main.findViewById(R.id.txt_general).performClick();
        JobHarness.waitFor(() -> feeds.getAdapter() != null && feeds.getAdapter().getCount() > 0
                && row(feeds, 0).findViewById(R.id.openPulse).getVisibility() == View.VISIBLE);
        TextView open = row(feeds, 0).findViewById(R.id.openPulse);
        assertEquals(main.getString(R.string.open_story_in_pulse), open.getText().toString());

        ProToolsJobsTest.lastStarted(main);
        open.performClick();
        Intent pulse = Shadows.shadowOf(main).getNextStartedActivity();
        // The click starts the other app's detail activity with the story id in "feed_id".
        assertEquals("com.calleto.pulse.DetailActivity", pulse.getComponent().getClassName());
        assertEquals(story, pulse.getIntExtra("feed_id", 0));
    }

    @Test
    public void aPhoneNumberInAPostIsDialled() throws Exception {
        // the phone's dialler takes tel: links
        ComponentName dialler = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        ShadowPackageManager packages = Shadows.shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(dialler);
        IntentFilter tel = new IntentFilter(Intent.ACTION_VIEW);
        tel.addCategory(Intent.CATEGORY_DEFAULT);
        tel.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialler, tel);

        ListView feeds = post(R.id.createFeedCompose, "Rides at the stadium, call 415-555-0100");
        ProToolsJobsTest.lastStarted(main);
        TextView text = row(feeds, 0).findViewById(R.id.feedText);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("tel", dial.getData().getScheme());
        // The number reaches the intent exactly as written in the post, dashes included.
        assertEquals("415-555-0100", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void emptyOverlongOrPlacelessPostIsRefusedWithoutARequest() throws Exception {
        // Request baseline for the create endpoint. It must stay unchanged through all three
        // refusals.
        int before = count("/m/user/feed/create/");
        CreateFeedActivity create = Robolectric.buildActivity(CreateFeedActivity.class).setup().get();
        TextView text = create.findViewById(R.id.createFeedEditText);
        create.findViewById(R.id.send).performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());

        // A message of 251 'a' characters is refused as too long.
        text.setText(new String(new char[251]).replace('\0', 'a'));
        create.findViewById(R.id.send).performClick();
        assertEquals("Message is too long", ShadowToast.getTextOfLatestToast());

        // Without a geocoded place the post is refused with the general error.
        SherpaApplication.address = null; // no geocoded place yet
        text.setText("Slow night");
        create.findViewById(R.id.send).performClick();
        assertEquals(create.getString(R.string.error_create_feed_general), ShadowToast.getTextOfLatestToast());
        // Runs any queued work before counting, so that a late request would still be seen.
        ShadowLooper.idleMainLooper();
        assertEquals(before, count("/m/user/feed/create/"));
        // A refused post leaves the compose screen open.
        assertTrue(!create.isFinishing());
    }
}
