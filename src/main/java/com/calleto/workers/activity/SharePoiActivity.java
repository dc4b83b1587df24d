/*
 * Screen where the user picks a place, chooses a day of week and an hour, adds a note and submits
 * the point through HotspotModel. The address can come from the Places autocomplete screen through
 * onActivityResult, or from a SelectAddressEvent on the EventBus; both set selectPlace and the
 * address field, which submit later reads. A SharePoiEvent result can offer a reset for another
 * share or close the screen. The bus registration in onCreate pairs with the unregistration in
 * onDestroy, and a first back press guards against leaving with an address entered.
 */
package com.calleto.workers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.calleto.lib.ui.view.LabelLayout;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.HotspotModel;
import com.calleto.workers.util.AmayaEvent;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePoiActivity extends FragmentActivity implements View.OnClickListener {
    @Inject
    SharedPrefsHelper prefs;
    /**
     * Request code that onActivityResult matches to recognise results from the autocomplete
     * screen.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 520;
    private TextView mAddressEdit;
    /**
     * Place last chosen; submit reads its coordinates, and resetAll clears it.
     */
    private Place selectPlace;
    /**
     * Set by the first back press that gets swallowed and never cleared, so every later back press
     * goes through.
     */
    private boolean exit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
        // Fills prefs before any click can reach submit, which passes prefs on.
        SherpaApplication.getComponent().inject(this);
        mAddressEdit = (TextView) findViewById(R.id.edit_address);
        mAddressEdit.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.sharepoi_back).setOnClickListener(this);
        // Lets both @Subscribe methods receive events for the activity's whole life; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so updating the address view here is allowed. This path shows
     * the place's address, while the autocomplete path shows its name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelectAddress(AmayaEvent.SelectAddressEvent event) {
        selectPlace = event.place;
        mAddressEdit.setText(event.place.getAddress());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(AmayaEvent.SharePoiEvent event) {
        // A failed event gets the general error toast; a successful one with an empty body gets a
        // short error toast instead.
        if (event.success) {
            if (TextUtils.isEmpty(event.response)) {
                Toast.makeText(this, "error happens", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject re = new JSONObject(event.response);
                // The success dialog appears only when the JSON has a non-empty poi_name;
                // otherwise, and on unparsable JSON, nothing is shown.
                if (re.has("poi_name") && !TextUtils.isEmpty(re.optString("poi_name"))) {
                    new MaterialDialog.Builder(this)
                            .content(R.string.share_success)
                            .positiveText(R.string.share_new)
                            .negativeText(R.string.done)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    resetAll();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                            .show();
                }

            } catch (JSONException e) {
            }
        } else {
            Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the chosen place, the address text and both label selections so a new share starts
     * empty; the note field keeps its text.
     */
    private void resetAll() {
        selectPlace = null;
        mAddressEdit.setText("");
        LabelLayout labelLayout = (LabelLayout) findViewById(R.id.week_select);
        labelLayout.reset();
        LabelLayout hourLayout = (LabelLayout) findViewById(R.id.hour_select);
        hourLayout.reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_address:
                try {
                    // Building the intent can throw when Play services are missing or need repair;
                    // both exceptions are caught and the click then does nothing.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
                break;
            case R.id.sharepoi_back:
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                selectPlace = PlaceAutocomplete.getPlace(this, data);
                mAddressEdit.setText(selectPlace.getName());
            } else if (resultCode == 2) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Toast.makeText(this, status.getStatusMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks run in the order address, day, hour; the first empty one shows its toast and stops,
     * so nothing is sent until all three are set. The note may be empty.
     */
    private void submit() {
        String address = mAddressEdit.getText().toString();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "please input address", Toast.LENGTH_SHORT).show();
            return;
        }
        LabelLayout labelLayout = (LabelLayout) findViewById(R.id.week_select);
        String week = labelLayout.getSelect();
        if (TextUtils.isEmpty(week)) {
            Toast.makeText(this, "please select day of week", Toast.LENGTH_SHORT).show();
            return;
        }
        LabelLayout hourLayout = (LabelLayout) findViewById(R.id.hour_select);
        String hour = hourLayout.getSelect();
        if (TextUtils.isEmpty(hour)) {
            Toast.makeText(this, "please select hour of day", Toast.LENGTH_SHORT).show();
            return;
        }
        String note = ((EditText) findViewById(R.id.edit_note)).getText().toString();
        HotspotModel.instance().sharePoi(this, prefs, address, week, hour, selectPlace.getLatLng().latitude,
                selectPlace.getLatLng().longitude, note, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With an address entered, the first back press only warns and returns true to consume the
        // key; the second reaches the default handling, which closes the screen. With no address,
        // back works at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String address = mAddressEdit.getText().toString();
            if (!exit && !TextUtils.isEmpty(address)) {
                exit = true;
                Toast.makeText(this, "Sure to leave?if so.back again", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
