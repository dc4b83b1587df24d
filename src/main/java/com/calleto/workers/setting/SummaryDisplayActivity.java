/*
 * Lets the user choose between two summary modes, "all" and "current", and save the choice. The
 * choice starts from the stored setting and is held in isAll. Tapping a row changes it and marks
 * it unsaved in isChanged, while Save writes isAll through SharedPrefHelper and marks it saved.
 * After every change, updateSelected redraws the two check marks and the Save colour from these
 * two flags.
 */
package com.calleto.workers.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaActivity;

public class SummaryDisplayActivity extends SherpaActivity implements View.OnClickListener {

    private Context                 context;
    /**
     * True while the choice on screen may differ from the stored one. It only drives the Save
     * colour and never blocks saving.
     */
    private boolean                 isChanged;
    private boolean                 isAll;
    private TextView                txtSave;
    private ImageView               imgAll;
    private ImageView               imgCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_display);

        context = getApplicationContext();

        // Starts true, so Save shows blue when the screen opens, before any tap.
        isChanged = true;
        isAll = SharedPrefHelper.getSummarySetting(SummaryDisplayActivity.this);

        ((ImageView)findViewById(R.id.ic_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((LinearLayout)findViewById(R.id.current_layout)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.all_layout)).setOnClickListener(this);
        txtSave = (TextView) findViewById(R.id.txt_save);
        txtSave.setOnClickListener(this);
        imgAll = (ImageView)findViewById(R.id.img_all);
        imgCurrent = (ImageView)findViewById(R.id.img_current);

        // Must follow the findViewById calls, because updateSelected uses those views.
        updateSelected();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_layout:{
                isAll = true;
                isChanged = true;
                updateSelected();
            }
            break;
            case R.id.current_layout:{
                isAll = false;
                isChanged = true;
                updateSelected();
            }
            break;

            // Save clears the flag before redrawing, so the button turns grey, and then stores the
            // choice. It runs even when nothing changed.
            case R.id.txt_save:{
                isChanged = false;
                updateSelected();

                // Save settings
                saveSummarySetting(isAll);
            }
            break;
        }
    }

    private void saveSummarySetting(boolean summaryAll) {
        // Writes with the application context captured in onCreate.
        SharedPrefHelper.setSummarySetting(context, summaryAll);
    }

    private void updateSelected() {
        if (isAll) {
            imgAll.setVisibility(View.VISIBLE);
            imgCurrent.setVisibility(View.INVISIBLE);

        } else {
            imgAll.setVisibility(View.INVISIBLE);
            imgCurrent.setVisibility(View.VISIBLE);
        }

        if (isChanged) {
            txtSave.setTextColor(getResources().getColor(R.color.blue));

        } else {
            txtSave.setTextColor(getResources().getColor(R.color.light_grey));
        }
    }
}
