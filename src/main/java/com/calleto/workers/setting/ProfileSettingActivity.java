/*
 * Edits the user's first name, last name, email, phone and chat name and sends changes to the
 * server. The screen keeps the values it loaded, from shared preferences and the app-wide chat
 * name, as baselines. Every text change and onResume compares the fields against these baselines,
 * ignoring case, to colour the save label blue or grey. Saving validates, then sends the profile
 * fields and the chat name as two independent POST requests. The profile path writes new values
 * into preferences before sending and restores the baselines if the request fails. The chat path
 * sets SherpaApplication.chatName first and restores it on failure or when offline.
 */
package com.calleto.workers.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingActivity extends SherpaActivity{
    private Context context;
    private EditText usernameInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText phoneInput;
    /**
     * Save label; both its states show the same text and differ only in colour, and clicks are
     * handled whether or not anything changed.
     */
    private TextView txtSave;

    /**
     * Baseline values, trimmed as loaded from preferences; they drive change detection and are
     * what a failed profile update writes back.
     */
    private String oldFirstName;
    private String oldLastName;
    private String oldPhone;
    private String oldEmail;
    /**
     * Read from the app-wide static when the activity is constructed, so it may be null; it is
     * both the change baseline and the rollback value for the chat name.
     */
    private String oldChatName = SherpaApplication.chatName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_setting);

        context = this;
        // These two calls keep the window out of fullscreen mode for this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        firstNameInput = (EditText) findViewById(R.id.editFirstName);
        lastNameInput = (EditText) findViewById(R.id.editLastName);
        emailInput = (EditText) findViewById(R.id.editEmail);
        phoneInput = (EditText) findViewById(R.id.editPhone);
        // Values are trimmed before being shown, so the fields start equal to the baseline.
        oldFirstName = SharedPrefHelper.getUserFirstName(context).trim();
        oldLastName = SharedPrefHelper.getUserLastName(context).trim();
        oldPhone = SharedPrefHelper.getUserPhone(context).trim();
        // The email baseline comes from the stored username; a successful profile edit writes the
        // email to both keys, which keeps them in step.
        oldEmail = SharedPrefHelper.getUsername(context).trim();
        firstNameInput.setText(oldFirstName);
        lastNameInput.setText(oldLastName);
        emailInput.setText(oldEmail);
        phoneInput.setText(oldPhone);
        usernameInput = (EditText) findViewById(R.id.editChatName);

        // The static may have changed since construction, so the baseline is refreshed here, but
        // only when it is non-null.
        if (SherpaApplication.chatName != null){
            oldChatName = SherpaApplication.chatName;
        }
        usernameInput.setText(SherpaApplication.chatName);

        ImageView btnBack = (ImageView) findViewById(R.id.ic_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go back
                finish();
            }
        });

        txtSave = (TextView)findViewById(R.id.txt_save);
        txtSave.setOnClickListener(new ItemOnClickListener());

        // Moving the cursor to the end on focus lets the user append without tapping; the same
        // pattern repeats for every field below.
        firstNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firstNameInput.setSelection(firstNameInput.getText().length());
                }
            }
        });

        // Watchers are attached after the stored values are set and after txtSave is found, so
        // loading does not call checkSaveStatus before the label exists. Every keystroke in any of
        // the five fields recolours the label.
        firstNameInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkSaveStatus();
            }
        });

        lastNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastNameInput.setSelection(lastNameInput.getText().length());
                }
            }
        });

        lastNameInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkSaveStatus();
            }
        });

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailInput.setSelection(emailInput.getText().length());
                }
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkSaveStatus();
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneInput.setSelection(phoneInput.getText().length());
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkSaveStatus();
            }
        });

        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    usernameInput.setSelection(usernameInput.getText().length());
                }
            }
        });

        usernameInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkSaveStatus();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // No watcher fires while loading, so the label colour is set here, and set again on
        // returning from another screen.
        checkSaveStatus();
    }

    /**
     * Profile and chat name are saved independently; one click can start both requests, each with
     * its own validation toasts.
     */
    private class ItemOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.txt_save){
                Log.d("TAG", "save");
                if (isProfileChanged()){
                    profileSettings();
                }
                if (isChatNamechanged()){
                    chatSettings();
                }

            }
        }
    }

    private void profileSettings(){

        // Phone is not part of the all-empty check, but the pattern checks below reject an empty
        // email or phone, so both must be filled to send. For example, first name 'Ann' with an
        // empty email stops at the email toast.
        if (isEmpty(firstNameInput) && isEmpty(lastNameInput) && isEmpty(emailInput)) {
            Toast.makeText(context, "Please fill at least one field", Toast.LENGTH_LONG).show();
        } else {
            String email = emailInput.getText().toString().trim();
            String phone = phoneInput.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(context, "Please input a valid email address", Toast.LENGTH_LONG).show();
            } else if (!Patterns.PHONE.matcher(phone).matches()) {
                Toast.makeText(context, "Please input a valid phone number", Toast.LENGTH_LONG).show();
            }
            else
            {
                updateUserProfile(firstNameInput.getText().toString().trim(), lastNameInput.getText().toString().trim(),
                        emailInput.getText().toString().trim(), phoneInput.getText().toString().trim());
            }
        }
    }

    private void chatSettings() {
        // Check if chat username is valid (letters, numbers and underscores only, at most 15 characters) and send it to the server.
        if (usernameInput.getText().length() == 0) {
            Toast.makeText(context, "Please enter a username.", Toast.LENGTH_LONG).show();
        } else {
            String userName = usernameInput.getText().toString();
            // Nothing is sent when the static name is null or already equals the input exactly.
            // Because isChatNamechanged ignores case, a case-only change such as bob to Bob never
            // reaches this method.
            if (SherpaApplication.chatName != null &&
                !SherpaApplication.chatName.equals(userName)) {
                // The pattern runs before the length check: 'bob!' fails the pattern, a
                // 16-character name fails the length check, and exactly 15 characters is accepted.
                if (!Pattern.compile("^[_a-zA-Z0-9]+$").matcher(userName).matches()) {
                    Toast.makeText(context, "Chat username can only contain numbers, letters, and underscores.", Toast.LENGTH_LONG).show();
                } else if (userName.length() > 15) {
                    Toast.makeText(context, "Chat username must be less than 15 characters long.", Toast.LENGTH_LONG).show();
                } else{
                    // Update the cached chat name.
                    SherpaApplication.chatName = userName;
                    // The static is set before the request, so the error and offline paths restore
                    // it from oldChatName.
                    updateUserName(userName);
                }
            }
        }
    }

    /**
     * The user id goes both into the body and into the URL path.
     */
    private void updateUserName(final String userName) {
        Integer userId = SharedPrefHelper.getUserId(context);

        // Create the JSON body.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", userId);
            jsonBody.put("apiKey", SharedPrefHelper.getApiKey(context));
            jsonBody.put("chat_name", userName);
        } catch (JSONException e) {
            toastUpdateUserNameError();
            e.printStackTrace();
            return;
        }

        // Create the POST request.
        JsonObjectRequest updateUserNameRequest =
                new JsonObjectRequest(Request.Method.POST,
                        SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl(
                                "/m/user/" + userId + "/profile/update/"),
                        jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Marks the label as saved in grey; the next keystroke resets its
                                // text through checkSaveStatus.
                                txtSave.setText(getString(R.string.txt_saved));
                                txtSave.setTextColor(getResources().getColor( R.color.light_grey));

                                hideSoftKeyboard();

                                usernameInput = (EditText) findViewById(R.id.editChatName);
                                // Moving the baseline to the accepted name makes later comparisons
                                // use it.
                                if(SherpaApplication.chatName != null){
                                    oldChatName = SherpaApplication.chatName;
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The input keeps the rejected text while the static name reverts.
                                toastUpdateUserNameError();
                                SherpaApplication.chatName = oldChatName;
                            }
                        });

        // Offline, the request is dropped and the static reverts at once, since no listener will
        // run.
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(updateUserNameRequest);
        } else {
            toastNetworkError();
            SherpaApplication.chatName = oldChatName;
        }
    }

    private void updateUserProfile(String firstName, String lastName, String email, String phone) {
        // Offline nothing is written or sent.
        if (!SherpaNetworkManager.getInstance(context).isOnline()) {
            toastNetworkError();
            return;
        }
        Integer userId = SharedPrefHelper.getUserId(context);

        // Create the JSON body.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", userId);
            jsonBody.put("apiKey", SharedPrefHelper.getApiKey(context));
            // Preferences are written while the body is built, before the server answers, and the
            // error listener undoes this. An empty value is neither sent nor stored, so the server
            // and preferences keep the previous one.
            if (!isEmpty(firstName)) {
                jsonBody.put("first_name", firstName);
                SharedPrefHelper.setUserFirstName(context, firstName);
            }
            if (!isEmpty(lastName)) {
                jsonBody.put("last_name", lastName);
                SharedPrefHelper.setUserLastName(context, lastName);
            }
            if (!isEmpty(email)) {
                jsonBody.put("email", email);
                SharedPrefHelper.setUserEmail(context, email);
                // The email is also stored as the username, which is where onCreate and the
                // success listener read the email baseline.
                SharedPrefHelper.setUsername(context, email);
            }
            if (!isEmpty(phone)) {
                jsonBody.put("phone", phone);
                SharedPrefHelper.setUserPhone(context, phone);
            }
        } catch (JSONException e) {
            toastUpdateUserNameError();
            e.printStackTrace();
            return;
        }

        // Create the POST request.
        JsonObjectRequest updateUserProfileRequest =
                new JsonObjectRequest(Request.Method.POST,
                        SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl(
                                "/m/user/" + userId + "/account/update/"),
                        jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                txtSave.setText(getString(R.string.txt_saved));
                                txtSave.setTextColor(getResources().getColor( R.color.light_grey));

                                // Preferences now hold the sent values, so the baseline is
                                // reloaded from them and trimmed the same way as in onCreate.
                                oldFirstName = SharedPrefHelper.getUserFirstName(context).trim();
                                oldLastName = SharedPrefHelper.getUserLastName(context).trim();
                                oldPhone = SharedPrefHelper.getUserPhone(context).trim();
                                oldEmail = SharedPrefHelper.getUsername(context).trim();
                                hideSoftKeyboard();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Every stored field is reset to the baseline, including fields
                                // this request did not change.
                                toastUpdateProfileError();
                                SharedPrefHelper.setUserEmail(context, oldEmail);
                                SharedPrefHelper.setUsername(context, oldEmail);
                                SharedPrefHelper.setUserFirstName(context, oldFirstName);
                                SharedPrefHelper.setUserLastName(context, oldLastName);
                                SharedPrefHelper.setUserPhone(context, oldPhone);
                            }
                        });

        // Connectivity was already checked at the start of the method.
        SherpaNetworkManager.getInstance(context).addToRequestQueue(updateUserProfileRequest);
    }

    private void toastNetworkError() {
        Toast.makeText(context, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
    }

    private void toastUpdateUserNameError() {
        Toast.makeText(context, getString(R.string.update_user_profile_error),
                Toast.LENGTH_LONG).show();
    }

    private void toastUpdateProfileError() {
        Toast.makeText(context, getString(R.string.update_profile_error),
                Toast.LENGTH_LONG).show();
    }

    //check if edit is empty
    private boolean isEmpty(EditText edit) {
        // TextUtils.isEmpty treats null and '' as empty; whitespace-only text counts as filled.
        return isEmpty(edit.getText().toString());
    }

    //check if string is empty
    private boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    //check if profile parameters change.
    private boolean isProfileChanged(){
        // Compares, ignoring case, against trimmed baselines without trimming the field text: with
        // stored 'Ann', typing 'ann' counts as unchanged, while 'Ann ' counts as changed.
        return !(emailInput.getText().toString().equalsIgnoreCase(oldEmail) &&
                firstNameInput.getText().toString().equalsIgnoreCase(oldFirstName) &&
                phoneInput.getText().toString().equalsIgnoreCase(oldPhone) &&
                lastNameInput.getText().toString().equalsIgnoreCase(oldLastName));
    }

    /**
     * Returns false when there is no chat baseline, so the chat name never counts as changed until
     * one exists; a case-only edit also counts as unchanged.
     */
    private boolean isChatNamechanged(){
        Editable userNameEditable = usernameInput.getText();

        if (userNameEditable != null && oldChatName != null &&
                !oldChatName.equalsIgnoreCase(userNameEditable.toString())){
            return true;
        }
        return false;
    }

    //design change for the save button based on change flag
    private void checkSaveStatus(){
        // Grey means nothing differs from the baselines and blue means something does; both
        // branches reset the text, which turns a saved label back to the save text.
        if (!isProfileChanged() && !isChatNamechanged()){
            txtSave.setText(getString(R.string.txt_save));
            txtSave.setTextColor(getResources().getColor( R.color.light_grey));
        }else{
            txtSave.setText(getString(R.string.txt_save));
            txtSave.setTextColor(getResources().getColor( R.color.blue));
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }
}
