/*
 * Drives a two-option dialog for picking driver or passenger mode, hosted by an activity that must
 * be a DialogStyleActivity. The constructor reads the current mode from the intent, makes itself
 * the click listener of the four text views and paints the initial selection. Tapping either
 * option repaints the selection, posts a LayerChooseEvet on the default EventBus and closes the
 * dialog. Cancel only closes it.
 */
package com.calleto.workers.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.activity.DialogStyleActivity;

import org.greenrobot.eventbus.EventBus;

public class DriverPaxChooseContainor extends BaseViewModel implements View.OnClickListener {
    private TextView driverView;
    private TextView paxView;
    private TextView applyView;
    private TextView cancelView;
    private Activity activity;

    public DriverPaxChooseContainor(Activity activity) {
        this.activity = activity;
        // When the extra is absent, the dialog opens in driver mode.
        boolean isDriverMode = activity.getIntent().getBooleanExtra("isDriverMode", true);
        driverView = (TextView) activity.findViewById(R.id.dialog_driver);
        paxView = (TextView) activity.findViewById(R.id.dialog_passenger);
        applyView = (TextView) activity.findViewById(R.id.dialog_apply);
        cancelView = (TextView) activity.findViewById(R.id.dialog_cancel);
        driverView.setOnClickListener(this);
        paxView.setOnClickListener(this);
        applyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        toggleMode(isDriverMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_driver:
                toggleMode(true);
                // toggleMode(true) has just run, so driverView.isSelected() is true and the event
                // reports driver mode.
                EventBus.getDefault().post(new AmayaEvent.LayerChooseEvet(driverView.isSelected()));
                ((DialogStyleActivity)activity).exit();
                break;
            case R.id.dialog_passenger:
                toggleMode(false);
                // The event still reads the driver view, which is now unselected, so it carries
                // false for passenger.
                EventBus.getDefault().post(new AmayaEvent.LayerChooseEvet(driverView.isSelected()));
                ((DialogStyleActivity)activity).exit();
                break;
            case R.id.dialog_cancel:
                ((DialogStyleActivity)activity).exit();
                break;
        }
    }

    /**
     * Keeps exactly one of the two views selected, with white text on the chosen one and black on
     * the other.
     */
    private void toggleMode(boolean isDriverMode) {
        if (isDriverMode) {
            driverView.setSelected(true);
            paxView.setSelected(false);
            driverView.setTextColor(activity.getResources().getColor(R.color.white));
            paxView.setTextColor(activity.getResources().getColor(R.color.black));
        } else {
            driverView.setSelected(false);
            paxView.setSelected(true);
            driverView.setTextColor(activity.getResources().getColor(R.color.black));
            paxView.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onDestory() {
        activity = null;
    }
}
