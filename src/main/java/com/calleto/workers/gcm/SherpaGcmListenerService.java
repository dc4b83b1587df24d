/*
 * Turns incoming GCM push messages into local notifications. The "message" bundle entry must be
 * JSON with a title and body, and the optional "extra" entry is JSON that decides which kind of
 * notification is built. A note id leads to a chat notification that opens FeedDetailsActivity. A
 * campaign id leads to an ad notification that also reports a PUSHED event and opens MainActivity.
 * Anything else leads to a plain notification that opens MainActivity. Every sender first requires
 * loggedIn(), the chat and ad senders also require their SherpaApplication flag to be true, and
 * all three hand a PendingIntent to Push.display.
 */
package com.calleto.workers.gcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.calleto.workers.FeedDetailsActivity;
import com.calleto.workers.MainActivity;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.CampaignTracker;
import com.calleto.workers.helpers.Push;
import com.calleto.workers.helpers.SharedPrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SherpaGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            Object extra = data.get("extra");

            // An empty object is the default so the has() checks below still work when no extra is
            // sent, which falls through to the plain notification.
            JSONObject extraJson = new JSONObject();
            if (extra != null)
                extraJson = new JSONObject(extra.toString());

            Object message = data.get("message");
            if (message != null) {
                JSONObject messageJson = new JSONObject(message.toString());
                // A message missing either key is dropped without any notification.
                if (messageJson.has("title") && messageJson.has("body")) {
                    String title = messageJson.getString("title");
                    String body = messageJson.getString("body");

                    // A note id wins over a campaign id when both are present, and a non-numeric
                    // id makes getInt throw, which ends handling with nothing shown.
                    if (extraJson.has("p_note_id"))
                        sendChatNotification(title, body, extraJson.getInt("p_note_id"));
                    else if (extraJson.has("p_campaign_id"))
                        sendAdNotification(title, body, extraJson.getInt("p_campaign_id"));
                    else
                        sendNotification(title, body);
                }
            }

        } catch (JSONException ex) {
            // Malformed JSON in either bundle entry lands here, so no notification is shown.
            ex.printStackTrace();
        }
    }

    private void sendNotification(String title, String body) {
        if (loggedIn()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 means every plain notification shares one PendingIntent, which
            // FLAG_UPDATE_CURRENT refreshes rather than duplicates.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Push.display(getApplicationContext(), title, body, pendingIntent);
        }
    }

    private void sendChatNotification(String title, String body, Integer noteId) {
        // The null check comes before unboxing the flag, so an unset preference counts as disabled
        // rather than throwing.
        if (loggedIn() && SherpaApplication.chatPush != null && SherpaApplication.chatPush) {
            Intent intent = new Intent(this, FeedDetailsActivity.class);
            intent.putExtra("feedId", noteId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using the note id as request code keeps intents distinct, so notes 5 and 9 each open
            // their own feed instead of sharing the latest extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, noteId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Push.display(getApplicationContext(), title, body, pendingIntent);
        }
    }

    private void sendAdNotification(String title, String body, Integer campaignId) {
        if (loggedIn() && SherpaApplication.adsPush != null && SherpaApplication.adsPush) {
            // Tracking runs only after the login and preference checks pass, and it runs before
            // the notification is displayed.
            CampaignTracker.send(campaignId, CampaignTracker.PUSHED, 0);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("adId", campaignId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, campaignId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Push.display(getApplicationContext(), title, body, pendingIntent);
        }
    }

    /**
     * Logged in means a non-null API key and non-zero user and driver ids.
     */
    private Boolean loggedIn() {
        if (SharedPrefHelper.getApiKey(this) != null
                && SharedPrefHelper.getUserId(this) != 0
                && SharedPrefHelper.getZendriverId(this) != 0)
            return true;
        return false;
    }
}
