/*
 * Collects a payout email address, checks its format, and posts it with the stored user id and API
 * key to the payment update endpoint. onCreate reads the intent extras that later choose which
 * broadcast is sent, and shows any email passed in only as the field's hint. A submit click runs
 * the format check. updatePayment then shows a progress dialog, logs an analytics event, builds
 * the JSON body and queues a Volley request when the device is online. The success listener
 * records in preferences that payment is configured, sends a local broadcast and closes the
 * screen.
 */
package com.calleto.workers.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.util.ProgressIndicator;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

public class PaymentConnectActivity extends SherpaActivity implements View.OnClickListener {

    /**
     * Filled by the generated members injector, together with prefs, during the inject call in
     * onCreate.
     */
    @Inject @Named("base") Endpoints endpoints;
    /**
     * Used by the success listener to record that a payout email is configured.
     */
    @Inject SharedPrefsHelper prefs;

    private Context context;
    /**
     * Email passed by the caller under the paypal_email extra; it may be null and is only ever
     * shown as the input hint.
     */
    private String email;

    private EditText edtEmail;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private ProgressIndicator progressIndicator;

    /**
     * Chooses the enrollment broadcast: 0 selects the referral one and 1 the survey one. It is
     * read from index_enrolling and defaults to 0.
     */
    private int enrollIndex;
    private boolean isEnrolling; // true when opened from an enrollment flow (referral or survey), selects which broadcast is sent on success

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_connect);

        // Fills endpoints and prefs; prefs must be set before the success listener runs, because
        // that listener dereferences it.
        SherpaApplication.getComponent().inject(this);

        context = this;
        email = getIntent().getStringExtra("paypal_email");

        isEnrolling = getIntent().getBooleanExtra("enrolling", false);
        enrollIndex= getIntent().getIntExtra("index_enrolling",0);

        ImageView btnBack = (ImageView) findViewById(R.id.ic_btn_back);
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);

        edtEmail = (EditText) findViewById(R.id.txtEmail);

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        progressIndicator = new ProgressIndicator(this);
        // Setting the hint rather than the text means the field starts empty, so the existing
        // address is not resubmitted unless the user types it again; submitting an empty field
        // gets the empty-email error.
        if (!TextUtils.isEmpty(email) && edtEmail!=null) {
            edtEmail.setHint(email);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_btn_back:
                finish();
                break;
            case R.id.btn_submit:
                if(edtEmail!=null){
                    String emailString = edtEmail.getText().toString().trim();
                    if(isEmailValid()){
                        updatePayment(emailString);
                    } else if(TextUtils.isEmpty(emailString)){
                        showErrorMessage(getString(R.string.error_empty_email));
                    } else {
                        showErrorMessage(getString(R.string.error_enter_valid_email));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads and trims the field itself instead of taking the caller's string, and returns false
     * when the field was not found in the layout.
     */
    private boolean isEmailValid(){
        if(edtEmail!=null){
            String email = edtEmail.getText().toString().trim();
            if(Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                return true;
            }else{
                return false;
            }
        } else {
            return false;
        }
    }

    private void updatePayment(String paypal) {
        if (progressIndicator != null) {
            // The dialog is shown before the online check, so the offline branch below has to
            // dismiss it again.
            progressIndicator.setMessage("Payment updating...");
            progressIndicator.show();
        }

        // Log submit event
        JSONObject jsonProperty = new JSONObject();
        // Analytics are logged before the online check, so an attempt made offline is still
        // recorded; if a put throws, both log calls are skipped.
        try {
            jsonProperty.put("user_id", SharedPrefHelper.getUserId(this));
            jsonProperty.put("paypal", paypal);
            Amplitude.getInstance().logEvent("E_SUBMIT_PAYPAL", jsonProperty);
            FlurryAgent.logEvent("E_SUBMIT_PAYPAL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initialize request JSON body.
        JSONObject jsonBody = new JSONObject();

        // On a failure here the method returns before any request is built or queued.
        try {
            jsonBody.put("userId", SharedPrefHelper.getUserId(this));
            jsonBody.put("apiKey", SharedPrefHelper.getApiKey(this));
            jsonBody.put("paypal", paypal);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Create POST request.
        JsonObjectRequest updatePaymentRequest =
                new JsonObjectRequest(Request.Method.POST,
                        SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/incentive/payment/update/"),
                        jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A response arriving after the activity started closing is
                                // ignored, so no dialog or broadcast is touched on a closing
                                // screen.
                                if (PaymentConnectActivity.this.isFinishing()) {
                                    return;
                                }

                                if (progressIndicator != null && progressIndicator.isShowing()){
                                    progressIndicator.dismiss();
                                }

                                try{
                                    // The flag is set only when the server reports valid and
                                    // returns a paypal field. A missing key throws and is caught,
                                    // and the broadcast and finish below still run for any
                                    // successful response.
                                    if(response!=null && response.getBoolean("valid")){
                                        String paymentEmail = response.getString("paypal");
                                        if(paymentEmail!=null){
                                            // save payment in shared preference
                                            prefs.setPaymentConfig(true);
                                        }
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }

                                String broadacastName= "";

                                // Enrolling with index 0 gives enroll_payment_referral_success and
                                // index 1 gives enroll_payment_survey_success; any other index
                                // keeps the initial value. Not enrolling gives
                                // update_payment_success.
                                if (isEnrolling){
                                    if (enrollIndex == 0){
                                        broadacastName= "enroll_payment_referral_success";
                                    } else if (enrollIndex ==1){
                                        broadacastName= "enroll_payment_survey_success";
                                    }
                                } else {
                                    broadacastName= "update_payment_success";
                                }


                                // LocalBroadcastManager delivers only to receivers registered with
                                // it inside this app.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(broadacastName));
                                finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a request error only the dialog is dismissed; no message is
                                // shown and the screen stays open, so the user can submit again.
                                if (PaymentConnectActivity.this.isFinishing()) {
                                    return;
                                }

                                if (progressIndicator != null && progressIndicator.isShowing()){
                                    progressIndicator.dismiss();
                                }
                            }
                        });

        // Offline, the built request is never queued; the dialog is closed and a long toast
        // reports the missing connection.
        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(updatePaymentRequest);
        } else {
            if (progressIndicator != null && progressIndicator.isShowing()){
                progressIndicator.dismiss();
            }
            toastNetworkConnection();
        }
    }

    private void toastNetworkConnection() {
        Toast.makeText(this, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a modal error dialog that back or an outside tap cannot cancel; only its OK button
     * closes it.
     */
    private void showErrorMessage(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_error));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
