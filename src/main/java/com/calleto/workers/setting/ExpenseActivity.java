/*
 * Shows the activity_expense layout. Beyond inflating it in onCreate, the screen has no logic of
 * its own.
 */
package com.calleto.workers.setting;

import android.os.Bundle;

import com.calleto.workers.R;
import com.calleto.workers.helpers.SherpaActivity;

public class ExpenseActivity extends SherpaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense);
    }
}
