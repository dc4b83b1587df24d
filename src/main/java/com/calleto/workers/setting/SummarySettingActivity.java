/*
 * Menu of three summary rows that open other screens. One listener class picks the action by view
 * id. Mileage opens SummaryActivity, expense sets the static ExpensesFragment.isSummary flag and
 * then opens ExpenseActivity, and earning only writes a log line.
 */
package com.calleto.workers.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calleto.workers.ExpensesFragment;
import com.calleto.workers.R;
import com.calleto.workers.SummaryActivity;
import com.calleto.workers.helpers.SherpaActivity;

public class SummarySettingActivity extends SherpaActivity {

    /**
     * The activity itself, used as the context for the launch Intents.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_summary);

        context = this;

        ((ImageView)findViewById(R.id.ic_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((LinearLayout)findViewById(R.id.mileage_layout)).setOnClickListener(new ItemOnClickListener());
        ((LinearLayout)findViewById(R.id.expense_layout)).setOnClickListener(new ItemOnClickListener());
        ((LinearLayout)findViewById(R.id.earning_layout)).setOnClickListener(new ItemOnClickListener());
    }

    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mileage_layout: {
                    Intent intent = new Intent(SummarySettingActivity.this.context, SummaryActivity.class);
                    startActivity(intent);
                }
                    break;
                case R.id.expense_layout: {
                    Intent intent = new Intent(SummarySettingActivity.this.context, ExpenseActivity.class);
                    // Set before startActivity, so the flag is in place when the new screen
                    // starts. Because it is static, it keeps its value after this screen closes,
                    // until some code assigns it again.
                    ExpensesFragment.isSummary = true;
                    startActivity(intent);
                }
                    break;
                case R.id.earning_layout: {
                    // No screen opens for earnings; the tap is only logged.
                    Log.d("TAG", "earning_layout");
                }
                    break;
            }
        }
    }
}
