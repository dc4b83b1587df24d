// Stand-in for Google Play services places (play-services-places, not served; its search runs in
// the Play services app): a search box; a tap opens the place search, and its result goes to the listener.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class PlaceAutocompleteFragment extends Fragment {
    private static final int REQUEST_PICK_PLACE = 30421;

    private PlaceSelectionListener listener;
    private TextView searchBox;
    private CharSequence text = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchBox = new TextView(inflater.getContext());
        searchBox.setText(text);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(getActivity()), REQUEST_PICK_PLACE);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // no search to open: the box stays as it is
                }
            }
        });
        return searchBox;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (searchBox != null) {
            searchBox.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PLACE || listener == null || data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The box keeps its old text; the library's fragment also shows the picked place's
            // name in it.
            listener.onPlaceSelected(PlaceAutocomplete.getPlace(getActivity(), data));
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            listener.onError(PlaceAutocomplete.getStatus(getActivity(), data));
        }
    }
}
