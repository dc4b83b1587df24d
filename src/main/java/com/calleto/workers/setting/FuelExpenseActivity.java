/*
 * Lets the user edit a whole-number miles-per-gallon value and a decimal gas price, loaded from
 * shared preferences, and posts both to the server. Both text watchers call checkSaveStatus, which
 * colours the save label blue whenever the parsed inputs differ from avgMpg and avgGasPrice.
 * Tapping save sends a request only when there is a difference. avgMpg and avgGasPrice serve as
 * the comparison baseline, and they change only when the server reports success.
 */
package com.calleto.workers.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelExpenseActivity extends SherpaActivity
{
    /**
     * Set during the inject(this) call in onCreate, not in a constructor.
     */
    @Inject SharedPrefsHelper prefs;

    private Context context;
    private TextView avgMpgTextView;
    private TextView avgGasPriceTextView;
    private Integer userId;
    private String apiKey;

    private EditText avgMilesInput;
    private EditText avgPriceInput;
    /**
     * Last saved values, loaded in onCreate and used as the baseline for every change check.
     */
    private Integer avgMpg;
    private Double avgGasPrice;
    private TextView txtSave;

    private String oldMiles;
    private String  oldPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_expense);
        SherpaApplication.getComponent().inject(this);

        context = getApplicationContext();
        userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);
        avgMpg = SharedPrefHelper.getAvgMpg(context);
        avgGasPrice = SharedPrefHelper.getAvgGasPrice(context);

        ImageView btnback = (ImageView) findViewById(R.id.ic_btn_back);
        btnback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        avgMilesInput = findViewById(R.id.editMiles);
        avgPriceInput = findViewById(R.id.editPrice);
        // The fields are filled before the text watchers are attached, so loading the stored
        // values does not trigger checkSaveStatus.
        avgMilesInput.setText(String.format("%d", avgMpg));
        avgPriceInput.setText(String.format("%s", avgGasPrice));

        txtSave = (TextView) findViewById(R.id.txt_save);
        // Save mpg and gas prices
        txtSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The blue or grey colour does not block clicks, so this re-check is what stops an
                // unchanged form from being sent.
                if (isMileschanged() || isPriceChanged()) {
                    updateFuelCostSettings();
                }
            }
        });

        avgMilesInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Moving the cursor after the last character on focus lets the user append to the
                // value or delete from its end.
                if(hasFocus) {
                    avgMilesInput.setSelection(avgMilesInput.getText().length());
                }
            }
        });
        avgMilesInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2)
            {
            }

            @Override

            public void onTextChanged(CharSequence s, int i, int i1, int i2)
            {
                // Runs on every keystroke, so the save colour follows the current text, including
                // an emptied field that parses as 0.
                checkSaveStatus();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        avgPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            avgPriceInput.setSelection(avgPriceInput.getText().length());
        }
    }
    });
        avgPriceInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2)
            {
                checkSaveStatus();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void checkSaveStatus()
    {
        // Both branches set the same text, so only the colour signals unsaved edits; the txt_saved
        // text appears only after a successful save.
        if (isPriceChanged() || isMileschanged()) {
            txtSave.setText(getString(R.string.txt_save));
            txtSave.setTextColor(getResources().getColor(R.color.blue));
        } else {
            txtSave.setText(getString(R.string.txt_save));
            txtSave.setTextColor(getResources().getColor(R.color.light_grey));
        }
    }

    public void hideSoftKeyboard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from getCurrentFocus, so some view in the activity must hold
        // focus when this is called.
        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    private boolean isEmpty(EditText editText) {
        return isEmpty(editText.getText().toString());
    }

    private boolean isEmpty(String str) {
        return  TextUtils.isEmpty(str);
    }

    /**
     * Compares the miles field with avgMpg by numeric value through Integer.equals, so typing 025
     * parses to 25 and matches a stored 25.
     */
    private boolean isPriceChanged() {
        Integer miles = parseMiles(avgMilesInput.getText().toString());
        return !miles.equals(avgMpg);
    }

    /**
     * Compares the price field with avgGasPrice by exact double comparison after unboxing: 3.50
     * parses to 3.5 and matches a stored 3.5, while 3.499 counts as changed.
     */
    private boolean isMileschanged() {
        double price = parsePrice(avgPriceInput.getText().toString());
        return  (avgGasPrice != price);
    }

    /**
     * Returns 0 for any text Integer.parseInt rejects, such as an empty field, 25.5 or a number
     * beyond the int range, so that text is compared and sent as 0.
     */
    private Integer parseMiles(String str)
    {
        int num = 0;
        try {
            num = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }
        return num;
    }

    /**
     * Uses the same fallback as parseMiles: text such as an empty field or 3,5 yields 0.0.
     */
    private double parsePrice(String str) {
        double num = 0;
        try {
            num = Double.parseDouble(str);
        } catch (NumberFormatException ex) {
            System.out.println("Could not parse " + ex);
        }
        return num;
    }

    /**
     * Posts userId, apiKey, mpg and gas_price to /m/user/<userId>/profile/update/. avgMpg,
     * avgGasPrice and the preferences take the new values only in the success callback.
     */
    private void updateFuelCostSettings()
    {
        // The inputs are parsed once into final locals, so the success callback stores exactly the
        // values that were sent even if the fields change while the request is pending.
        final Integer newMpg = parseMiles(avgMilesInput.getText().toString());
        final double newGasPrice = parsePrice(avgPriceInput.getText().toString());
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
            jsonObject.put("mpg", newMpg);
            jsonObject.put("gas_price", newGasPrice);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/" + userId + "/profile/update/"),
                jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // If a response arrives after the activity has started finishing, the UI
                        // and the preferences are not updated, even though the server accepted the
                        // values.
                        if (isFinishing()) {
                            return;
                        }

                        txtSave.setText(getString(R.string.txt_saved));
                        txtSave.setTextColor(getResources().getColor(R.color.light_grey));
                        avgMpg = newMpg;
                        avgGasPrice = newGasPrice;
                        SharedPrefHelper.setAvgGasPrice(context, avgGasPrice);
                        SharedPrefHelper.setAvgMpg(context, avgMpg);
                        hideSoftKeyboard();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (isFinishing()) {
                            return;
                        }

                        // On failure the baseline keeps its old values, so the fields still count
                        // as changed and tapping save again resends them.
                        toastUpdateSettingError();
                        hideSoftKeyboard();
                    }
                }
        );

        // The request is built before the connectivity check, and when offline it is discarded and
        // only the toast is shown.
        if (SherpaNetworkManager.getInstance(getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } else {
            toastNetworkError();
        }
    }

    private void toastUpdateSettingError()
    {
        Toast.makeText(getApplicationContext(), R.string.error_update_setting_general, Toast.LENGTH_LONG).show();
    }

    private void toastNetworkError()
    {
        Toast.makeText(getApplicationContext(), R.string.error_no_network_connection, Toast.LENGTH_LONG).show();
    }
}
