/*
 * Lets the user pick one of three measurement-unit options, showing a check image on the chosen
 * row, and writes the choice to preferences when save is tapped. The three row layouts and the
 * save label all route to onClick, which updates unitType and isChanged and then redraws through
 * updateSelected. Saving stores the value, sets MainActivity.isChangeMeasure and closes the
 * screen. Leaving with the back button leaves the stored value as it was.
 */
package com.calleto.workers.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.MainActivity;
import com.calleto.workers.R;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaActivity;

public class MeasurementActivity extends SherpaActivity
        implements View.OnClickListener
{
    private Context context;

    private int unitType;  // 1: normal 2: metric 3:imperial
    /**
     * Decides the save label colour in updateSelected: blue while true, grey once save has been
     * tapped.
     */
    private boolean isChanged;

    private TextView txtSave;
    private ImageView imgDefault;
    private ImageView imgImperial;
    private ImageView imgMetric;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);

        context = getApplicationContext();
        // Starts true, so the save label is blue as soon as the screen opens, before any row is
        // tapped.
        isChanged = true;
        unitType = SharedPrefHelper.getMeasurementUnit(this);

        ImageView btnback = findViewById(R.id.ic_btn_back);
        btnback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        LinearLayout defaultLayout = findViewById(R.id.default_layout);
        defaultLayout.setOnClickListener(this);

        LinearLayout imperialLayout = findViewById(R.id.imperial_layout);
        imperialLayout.setOnClickListener(this);

        LinearLayout metricLayout = findViewById(R.id.metric_layout);
        metricLayout.setOnClickListener(this);

        txtSave = findViewById(R.id.txt_save);
        txtSave.setOnClickListener(this);

        imgDefault = findViewById(R.id.img_default);
        imgImperial = findViewById(R.id.img_imperial);
        imgMetric = findViewById(R.id.img_metric);

        updateSelected();
    }

    @Override
    public void onClick(View view)
    {
        // Tapping a row changes only the in-memory choice; the value is written only when save is
        // tapped, and then it is written even if it matches the stored value.
        switch (view.getId()) {
            case R.id.default_layout:
                unitType = 1;
                isChanged = true;
                updateSelected();
                break;
            case R.id.imperial_layout:
                unitType = 3;
                isChanged = true;
                updateSelected();
                break;
            case R.id.metric_layout:
                unitType = 2; // Km, kg, ...
                isChanged = true;
                updateSelected();
                break;
            case R.id.txt_save:
                isChanged = false;
                // Greys the label just before saveSummarySetting finishes the activity.
                updateSelected();
                saveSummarySetting(unitType);
                break;
        }
    }

    private void saveSummarySetting(int unitType) {
        SharedPrefHelper.setMeasurementUnit(context, unitType);
        // This static flag is set on every save, whether or not the unit changed.
        MainActivity.isChangeMeasure = true;
        finish();
    }

    private void updateSelected() {
        if (unitType == 1) {
            imgDefault.setVisibility(View.VISIBLE);
            imgImperial.setVisibility(View.INVISIBLE);
            imgMetric.setVisibility(View.INVISIBLE);
        } else if (unitType == 2) {
            imgDefault.setVisibility(View.INVISIBLE);
            imgImperial.setVisibility(View.INVISIBLE);
            imgMetric.setVisibility(View.VISIBLE);
        } else {
            // Any value other than 1 or 2 shows the imperial check, including 3 and any unexpected
            // stored number such as 0.
            imgDefault.setVisibility(View.INVISIBLE);
            imgImperial.setVisibility(View.VISIBLE);
            imgMetric.setVisibility(View.INVISIBLE);
        }
        if (isChanged) {
            txtSave.setTextColor(getResources().getColor(R.color.blue));
        } else {
            txtSave.setTextColor(getResources().getColor(R.color.light_grey));
        }
    }
}
