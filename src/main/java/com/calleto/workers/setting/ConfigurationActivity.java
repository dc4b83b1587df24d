/*
 * Builds a settings menu of three rows that share the same click handling. A click routes by view
 * id to MileageTrackingSettingActivity or UpdateExpenseCategoryActivity; the earnings row only
 * writes a debug log. A back icon closes the screen, and the injected fields are filled through
 * the application component during onCreate.
 */
package com.calleto.workers.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calleto.workers.MileageTrackingSettingActivity;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.UpdateExpenseCategoryActivity;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.network.Endpoints;

import javax.inject.Inject;
import javax.inject.Named;

public class ConfigurationActivity extends SherpaActivity {

    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;

    private Context context;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        // Fills the @Inject fields from the application's component. They stay null until this
        // call returns.
        SherpaApplication.getComponent().inject(this);
        this.context = this;
        progress = new ProgressDialog(this);
        progress.setTitle("Loading...");

        ImageView btnBack = (ImageView)findViewById(R.id.ic_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout mileage_layout = (LinearLayout)findViewById(R.id.mileage_layout);
        // Each row gets its own ItemOnClickListener instance, and each instance dispatches on the
        // clicked view's id. A new row needs both a listener and a matching case below.
        mileage_layout.setOnClickListener(new ItemOnClickListener());

        LinearLayout expense_layout = (LinearLayout)findViewById(R.id.expense_layout);
        expense_layout.setOnClickListener(new ItemOnClickListener());

        LinearLayout earning_layout = (LinearLayout)findViewById(R.id.earning_layout);
        earning_layout.setOnClickListener(new ItemOnClickListener());
    }

    private class ItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent;

            // Ids that are not listed fall through to default and do nothing.
            switch (view.getId()) {
                case R.id.mileage_layout:
                    intent = new Intent(context, MileageTrackingSettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.expense_layout:
                    intent = new Intent(context, UpdateExpenseCategoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.earning_layout:
                    Log.d("TAG", "earning_layout");
                    break;
                default:
                    break;
            }

        }
    }
}
