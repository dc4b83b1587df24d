/*
 * Composes and publishes a short text post tied to the device's last known address. onCreate wires
 * up the editor, the character counter and the send controls. A tap on the send label or an Enter
 * key press goes through SendOnClickListener, which disables the control, shows the progress
 * dialog and calls createFeed. createFeed validates the text, builds a JSON note from
 * SherpaApplication.address, latitude and longitude, and posts it through SherpaNetworkManager's
 * queue. Every exit except a successful response re-enables the disabled controls and dismisses
 * the dialog; success clears SherpaApplication.feedText and finishes.
 */
package com.calleto.workers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFeedActivity extends SherpaActivity {

    /**
     * Holds the post text. It is also the view handed to SendOnKeyListener, so the Enter path
     * disables this editor itself through sendButtonKeyboard.
     */
    private EditText contentEditText;
    /**
     * Created once in onCreate and shown by each send; each failure path and the success callback
     * dismiss it, checking isShowing first.
     */
    private ProgressDialog progress;
    private TextView sendButton;
    /**
     * Shows the character count of contentEditText, which MessageLengthListener refreshes after
     * every edit.
     */
    private TextView messageLengthView;
    /**
     * Stays null until Enter is first pressed in the editor; after that it refers to the editor,
     * which is why every re-enable step checks it for null.
     */
    private View sendButtonKeyboard;
    /**
     * Kept as a field so the key listener can reuse exactly the same send logic for Enter.
     */
    private SendOnClickListener sendOnClickListener = new SendOnClickListener();
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the contentView and assign views to private variables
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_feed);
        // Uses the application-wide analytics tracker and records a screen view each time the
        // activity is created.
        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_create_feed));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // If this activity was created with any intent parameters
        Intent intent = getIntent();
        // A "template" extra pre-fills the editor with that string followed by the first two
        // address lines; without it only a hint is shown.
        String templateId = intent.getStringExtra("template");

        progress = new ProgressDialog(this);
        progress.setTitle("Please wait...");

        messageLengthView = (TextView)findViewById(R.id.messageLength);
        sendButton = (TextView)findViewById(R.id.send);
        sendButton.setOnClickListener(sendOnClickListener);

        contentEditText = (EditText) findViewById(R.id.createFeedEditText);
        String contentText = SherpaApplication.feedText;

        if (templateId != null) {
            contentEditText.setText(templateId + getCurrentAddress());
        } else {
            contentEditText.setHint("What's on your mind?");
        }
        // The cursor goes to the end so typing continues after any template text.
        contentEditText.setSelection(contentEditText.getText().length()); // set cursor to the end
        // Sets the initial count. With template "At " and address lines "1 Main St" and
        // "Springfield", the text is "At 1 Main St Springfield", so 24 is shown.
        messageLengthView.setText("" + contentEditText.getText().toString().length());
        // Wraps text across 20 visible lines instead of scrolling sideways.
        contentEditText.setHorizontallyScrolling(false);
        contentEditText.setLines(20);
        contentEditText.setOnKeyListener(new SendOnKeyListener()); // handle keyboard return press
        contentEditText.addTextChangedListener(new MessageLengthListener());

        ImageView cancelButton = (ImageView) findViewById(R.id.btn_close);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Make sure the window is not shown fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Joins the first two address lines with a space, but only when the address has at least three
     * lines (max index above 1). With two lines (max index 1) or no address it returns an empty
     * string, so template text stands alone.
     */
    private String getCurrentAddress() {
        if (SherpaApplication.address != null && SherpaApplication.address.getMaxAddressLineIndex() > 1) {
            return SherpaApplication.address.getAddressLine(0) + " " + SherpaApplication.address.getAddressLine(1);
        } else {
            return "";
        }
    }

    private void toastGeneralError() {
        Toast toast = Toast.makeText(this, getString(R.string.error_create_feed_general), Toast.LENGTH_LONG);
        toast.show();
    }

    private void toastEmptyMessageError() {
        Toast toast = Toast.makeText(this, "Please enter a message", Toast.LENGTH_LONG);
        toast.show();
    }

    private void toastMessageTooLongError() {
        Toast toast = Toast.makeText(this, "Message is too long", Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Validates and sends the content. It is called after the send control was disabled and the
     * progress dialog shown, so each early return restores both before toasting. Checks run in
     * order: empty text, over 250 characters, no known address, JSON failure, then offline. Only
     * the online path queues the request and leaves cleanup to the callbacks.
     */
    private void createFeed(String content) {
        // Stop early if the content is empty or too long
        if (content.length() == 0) {
            if (sendButtonKeyboard != null) {
                sendButtonKeyboard.setEnabled(true);
            }
            if (sendButton != null) {
                sendButton.setEnabled(true);
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            toastEmptyMessageError();
            return;
        }

        // Length is counted in Java chars: 250 passes and 251 is rejected.
        if (content.length() > 250) {
            if (sendButtonKeyboard != null) {
                sendButtonKeyboard.setEnabled(true);
            }
            if (sendButton != null) {
                sendButton.setEnabled(true);
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            toastMessageTooLongError();
            return;
        }

        // Properties
        Integer type = 1;

        // Retrieve values from sharedpref
        Context context = getApplicationContext();
        Integer userId = SharedPrefHelper.getUserId(context);

        // JSONObject requestJson: userId, apiKey, note {address, city, state,
        // country, zipCode, longitude, latitude, content, type, userId, timestamp}
        JSONObject requestJson = new JSONObject();
        try {
            // The address comes from shared application state; without it the note has no location
            // fields, so the send is aborted with the general error.
            Address address = SherpaApplication.address;

            if (address == null) {
                // Enable button
                if (sendButtonKeyboard != null) {
                    sendButtonKeyboard.setEnabled(true);
                }
                if (sendButton != null) {
                    sendButton.setEnabled(true);
                }
                // Dismiss progress
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                toastGeneralError();
                return;
            }

            String addressString = "";
            // The index is incremented inside the separator test, so ", " is added only when
            // another line follows. With a max index of 1 this builds "line0, line1". A max index
            // below 0 leaves the string empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex();) {
                addressString += address.getAddressLine(i);
                if (++i <= address.getMaxAddressLineIndex()) {
                    addressString += ", ";
                }
            }
            // The locality and city variables both take getLocality, so the "locality" and "city"
            // keys always carry the same value.
            String locality = address.getLocality();
            String city = address.getLocality();
            String state = address.getAdminArea();
            String country = address.getCountryName();
            String zipcode = address.getPostalCode();

            // note: userId, address, city, state, country, zipcode, long, lat,
            // content, type, timestamp
            JSONObject note = new JSONObject();
            note.put("user_id", userId);
            note.put("content", content);

            // Coordinates come from separate SherpaApplication fields, not from the Address
            // object.
            note.put("latitude", SherpaApplication.latitude);
            note.put("longitude", SherpaApplication.longitude);

            // Every post is sent with type 1.
            note.put("type", type);
            // Seconds since the epoch, using integer division of milliseconds, e.g. 12345678 ms
            // becomes 12345.
            note.put("timestamp", (new Date().getTime() / 1000));
            note.put("address", addressString);
            note.put("locality", locality);
            note.put("city", city);
            note.put("state", state);
            note.put("country", country);
            note.put("postal_code", zipcode);
            // The top level carries the credentials from shared preferences and the nested note.
            // Locale codes come from the device default, e.g. "US" and "en".
            requestJson.put("userId", userId);
            requestJson.put("apiKey", SharedPrefHelper.getApiKey(context));
            requestJson.put("note", note);

            requestJson.put("country_locale", Locale.getDefault().getCountry());
            requestJson.put("language_locale", Locale.getDefault().getLanguage());
            requestJson.put("platform", "Android");
        } catch (JSONException e) {
            // The request json wasn't built correctly, so display general error
            toastGeneralError();
            // Enable button
            if (sendButtonKeyboard != null) {
                sendButtonKeyboard.setEnabled(true);
            }
            if (sendButton != null) {
                sendButton.setEnabled(true);
            }
            // Dismiss progress
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            e.printStackTrace();
            return;
        }

        // Request a response from the provided URL
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/feed/create/"),
                requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                // Dismiss progress
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                // set feedText to null and finish the activity
                SherpaApplication.feedText = null;
                // The saved draft was cleared just above because it has been published. The
                // controls are left disabled because the activity closes.
                finish();
            }
        }, new Response.ErrorListener() {

            // On any Volley error the user may retry, so the controls are re-enabled and the
            // dialog dismissed.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Display generic error message
                toastGeneralError();
                // Enable button
                if (sendButtonKeyboard != null) {
                    sendButtonKeyboard.setEnabled(true);
                }
                if (sendButton != null) {
                    sendButton.setEnabled(true);
                }
                // Dismiss progress
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

        // Add the request to the RequestQueue.
        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(objectRequest);
        } else {
            // Enable button
            if (sendButtonKeyboard != null) {
                sendButtonKeyboard.setEnabled(true);
            }
            if (sendButton != null) {
                sendButton.setEnabled(true);
            }
            // Dismiss progress
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            Toast toast = Toast.makeText(this, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Stores the draft after the superclass handling, so a back press keeps the current text,
        // even an empty one, in SherpaApplication.feedText.
        super.onBackPressed();
        SherpaApplication.feedText = contentEditText.getText().toString();
    }

    /**
     * Runs for both the send label and the Enter key. The control is disabled and the dialog shown
     * before createFeed, whose failure paths undo both. Analytics events are logged after
     * createFeed returns, whether or not validation passed.
     */
    private class SendOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("E_FEED_POST");
            tracker.send(new HitBuilders.EventBuilder()
                .setLabel(getString(R.string.event_publish_feed))
                .build());
            sendButton.setEnabled(false);
            // The chained assignment saves the text as the shared draft and also passes it on as
            // the content.
            String content = SherpaApplication.feedText = contentEditText.getText().toString();
            progress.show();
            createFeed(content);

            //Amplitude
            Amplitude.getInstance().logEvent("Publish_Feed");

            //Crashlytics
            Answers.getInstance().logCustom(new CustomEvent("Publish_Feed"));
        }
    }

    private class SendOnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on ACTION_DOWN sends once per key press rather than on both down and up.
            // Returning true consumes Enter, so no newline is inserted.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Remembers the editor as the Enter-triggered control so createFeed's failure
                // paths can re-enable it.
                sendButtonKeyboard = v;
                sendButtonKeyboard.setEnabled(false);
                sendOnClickListener.onClick(v);
                return true;
            }
            return false;
        }
    }

    private class MessageLengthListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputed from the whole text after each edit, matching the count set in onCreate.
            messageLengthView.setText("" + contentEditText.getText().toString().length());
        }
    }

}
