/*
 * Collects an enrollment profile in two steps and submits it with the chosen program options.
 * onCreate prefills name and email from SharedPrefHelper. Next, from the button or Enter in the
 * zip code field, goes through clickNextButton, which requires all eight fields, stores them in
 * the profile field and swaps profileLayout for programsLayout. Enroll gathers the checked options
 * into the feedback field and calls enroll, which posts both fields through SherpaNetworkManager.
 * The success dialog finishes the activity, and errors or offline state restore the buttons.
 */
package com.calleto.workers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverActivity extends SherpaActivity {

    private Tracker tracker;

    /**
     * Created in onCreate, shown by the enroll click and dismissed by each enroll outcome.
     */
    private ProgressDialog progress;

    private LinearLayout profileLayout;
    private LinearLayout programsLayout;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText phoneNumberInput;

    private EditText addressInput;
    private EditText cityInput;
    private EditText stateInput;
    private EditText zipcodeInput;

    private Button nextButton;
    private Button enrollButton;

    /**
     * Filled by the last successful Next. It starts empty, so an enroll sent before any Next
     * carries "{}".
     */
    private JSONObject profile = new JSONObject();

    /**
     * Comma-joined ids of the checked options, written by EnrollOnClickListener just before enroll
     * reads it.
     */
    private String feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Get the views and display the ui
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_certificate_program));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        progress = new ProgressDialog(this);
        progress.setTitle("Enrolling...");

        profileLayout = (LinearLayout)findViewById(R.id.profileLayout);
        programsLayout = (LinearLayout)findViewById(R.id.programsLayout);

        firstNameInput = (EditText) findViewById(R.id.discoveryFirstName);
        lastNameInput = (EditText) findViewById(R.id.discoveryLastName);
        emailInput = (EditText) findViewById(R.id.discoveryEmail);
        phoneNumberInput = (EditText) findViewById(R.id.discoveryPhoneNumber);

        addressInput = (EditText) findViewById(R.id.discoveryAddress);
        cityInput = (EditText) findViewById(R.id.discoveryCity);
        stateInput = (EditText) findViewById(R.id.discoveryState);
        zipcodeInput = (EditText) findViewById(R.id.discoveryZipcode);

        nextButton = (Button) findViewById(R.id.discoveryNextButton);
        enrollButton = (Button) findViewById(R.id.discoverySignupButton);

        String firstName = SharedPrefHelper.getUserFirstName(this);
        String lastName = SharedPrefHelper.getUserLastName(this);
        String email = SharedPrefHelper.getUserEmail(this);

        firstNameInput.setText(firstName);
        // The length calls expect the preference helpers to return non-null strings. The cursor is
        // placed after the prefilled text.
        firstNameInput.setSelection(firstName.length()); // set cursor to the end
        lastNameInput.setText(lastName);
        lastNameInput.setSelection(lastName.length()); // set cursor to the end
        emailInput.setText(email);
        emailInput.setSelection(email.length()); // set cursor to the end

        nextButton.setOnClickListener(new NextOnClickListener());
        // Enter in the last field acts the same as the Next button.
        zipcodeInput.setOnKeyListener(new NextOnKeyListener()); // handle keyboard return press
        enrollButton.setOnClickListener(new EnrollOnClickListener());
    }

    /**
     * Treats the two layouts as steps. From the programs step, back shows the profile form again
     * with its values kept; from the profile form it leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (programsLayout.getVisibility() == View.VISIBLE) {
            programsLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private void toastErrorEnrolling() {
        Toast toast = Toast.makeText(DiscoverActivity.this, "There was an error enrolling", Toast.LENGTH_LONG);
        toast.show();
    }

    private class NextOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clickNextButton();
        }

    }

    private class NextOnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                clickNextButton();
                return true;
            }
            return false;
        }

    }

    private void clickNextButton() {
        // Made unclickable while the step is processed so repeat taps are ignored; both exits make
        // it clickable again.
        nextButton.setClickable(false);

        // Hides the soft keyboard from whichever view has focus before the layouts change.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Reset before validation, so a failed attempt also leaves the profile empty until a later
        // Next succeeds.
        profile = new JSONObject();
        String firstName = firstNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        String email = emailInput.getText().toString();
        String phoneNumber = phoneNumberInput.getText().toString();

        String address = addressInput.getText().toString();
        String city = cityInput.getText().toString();
        String state = stateInput.getText().toString();
        String zipcode = zipcodeInput.getText().toString();

        // Only empty strings fail this check; whitespace-only input such as " " passes.
        if (firstName.length() == 0 || lastName.length() == 0 || email.length() == 0 || phoneNumber.length() == 0
                || address.length() == 0 || city.length() == 0 || state.length() == 0 || zipcode.length() == 0) {
            Toast toast = Toast.makeText(DiscoverActivity.this, "Please fill out all fields", Toast.LENGTH_LONG);
            toast.show();
            nextButton.setClickable(true);
            return;
        }

        try {
            profile.put("first_name", firstName);
            profile.put("last_name", lastName);
            profile.put("email", email);
            profile.put("phone", phoneNumber);

            profile.put("address", address);
            profile.put("city", city);
            profile.put("state", state);
            profile.put("zipcode", zipcode);

            // The layout swap is inside the try, so if a put throws, the form stays visible with
            // the error toast. The analytics event below is still logged.
            profileLayout.setVisibility(View.GONE);
            programsLayout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            toastErrorEnrolling();
        }

        FlurryAgent.logEvent("E_FILL_CERTIFICATE_APPLICATION");
        tracker.send(new HitBuilders.EventBuilder()
            .setLabel(getString(R.string.event_fill_out_certificate_program_application))
            .build());
        nextButton.setClickable(true);
        return;
    }

    private class EnrollOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog is shown before enroll runs, and each of enroll's outcomes dismisses it.
            if (progress != null) {
                progress.show();
            }

            feedback = "";
            // The checkboxes are looked up on every click. Each checked box adds its fixed id,
            // from 1 to 4.
            CheckBox opportunity1Box = (CheckBox) findViewById(R.id.opportunity1);
            CheckBox opportunity2Box = (CheckBox) findViewById(R.id.opportunity2);
            CheckBox opportunity3Box = (CheckBox) findViewById(R.id.opportunity3);
            CheckBox opportunity4Box = (CheckBox) findViewById(R.id.opportunity4);
            ArrayList<Integer> opportunities = new ArrayList<Integer>();

            if (opportunity1Box.isChecked()) {
                opportunities.add(1);
            }

            if (opportunity2Box.isChecked()) {
                opportunities.add(2);
            }

            if (opportunity3Box.isChecked()) {
                opportunities.add(3);
            }

            if (opportunity4Box.isChecked()) {
                opportunities.add(4);
            }

            // For example, boxes 1 and 3 checked give "1,3". None checked gives an empty string,
            // which is still sent.
            feedback = StringUtils.join(opportunities, ",");
            enroll();
        }

    }

    /**
     * Sends the enrollment. Both buttons stay disabled while it runs. Every path except success
     * re-enables them, while success ends in a dialog whose buttons finish the activity.
     */
    private void enroll() {
        enrollButton.setClickable(false);
        nextButton.setClickable(false);

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("userId", SharedPrefHelper.getUserId(this));
            requestJson.put("apiKey", SharedPrefHelper.getApiKey(this));
            // The profile is sent as its JSON text inside a string value, not as a nested object.
            requestJson.put("profile", profile.toString());
            requestJson.put("feedback", feedback);
        } catch (JSONException e) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            enrollButton.setClickable(true);
            nextButton.setClickable(true);
            toastErrorEnrolling();
            e.printStackTrace();
            return;
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/program/enroll/"),
                requestJson,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismiss the progress bar
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        FlurryAgent.logEvent("E_SUBMIT_CERT_APPLICATION");
                        tracker.send(new HitBuilders.EventBuilder()
                            .setLabel(getString(R.string.event_submit_certificate_program_application))
                            .build());

                        AlertDialog.Builder builder = new AlertDialog.Builder(DiscoverActivity.this);
                        builder.setTitle(getString(R.string.enroll_success_title));
                        builder.setMessage(getString(R.string.enroll_success_message));
                        // Share first finishes this activity, then opens an email chooser whose
                        // body ends with the user's referral code. The empty mailto leaves the
                        // recipient blank.
                        builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_email_subject));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_email_body) + SharedPrefHelper.getReferralCode(getApplicationContext()));
                    startActivity(Intent.createChooser(emailIntent, "Choose email app"));
                    }
                });
                // Dismiss only closes the dialog and finishes the activity.
                builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismiss the progress bar
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                // This error toast uses the application context and a short duration, unlike the
                // other toasts here.
                Toast toast = Toast.makeText(getApplicationContext(), "Could not enroll. Please try again.",
                        Toast.LENGTH_SHORT);
                toast.show();
                enrollButton.setClickable(true);
                nextButton.setClickable(true);
            }
        });

        // The online check runs after the request is built. When offline, the dialog and buttons
        // are reset without queueing anything.
        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(objectRequest);
        } else {
            // Dismiss the progress bar
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            enrollButton.setClickable(true);
            nextButton.setClickable(true);

            Toast toast = Toast.makeText(this, getString(R.string.error_no_network_connection),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

}
