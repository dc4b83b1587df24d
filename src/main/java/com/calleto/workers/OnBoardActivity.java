package com.calleto.workers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calleto.workers.helpers.SharedPrefHelper;

/**
 * Shown once after login or signup: says what the app does with the drives it records. Starting
 * marks onboarding done, so later launches go straight to MainActivity.
 */
public class OnBoardActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);
        findViewById(R.id.on_board_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.on_board_start) {
            SharedPrefHelper.setOnBoardComplete(this, true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
