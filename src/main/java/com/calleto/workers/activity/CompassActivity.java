/*
 * Hosts a CompassFragment inside the layout's android.R.id.tabcontent container. A back view
 * finishes the activity.
 */
package com.calleto.workers.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calleto.workers.R;
import com.calleto.workers.compass.CompassFragment;

public class CompassActivity extends FragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_new);
        // replace removes any fragment already in that container before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new CompassFragment()).commit();
        findViewById(R.id.compass_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
