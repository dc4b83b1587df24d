/*
 * Shows one city guide passed in the starting intent under the extra "bean": its name, its hotspot
 * text, and a heat-map image that Glide loads from the bean's link. Without that extra, it shows
 * an error toast and finishes before any layout is set.
 */
package com.calleto.workers.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.workers.R;
import com.calleto.workers.bean.CityGuideBean;

import io.intercom.com.bumptech.glide.Glide;

public class CityGuideActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CityGuideBean cityGuideBean = getIntent().getParcelableExtra("bean");
        if (cityGuideBean == null) {
            Toast.makeText(this, R.string.error_missing_fields, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setContentView(R.layout.activity_city_guide);
            TextView title = findViewById(R.id.city_guide_title);
            TextView txt = findViewById(R.id.city_guide_txt);
            ImageView img = findViewById(R.id.city_guide_img);
            title.setText(cityGuideBean.getCity_name());
            txt.setText(cityGuideBean.getCity_hotspots());
            // Glide ties this load to the activity, so it is cancelled when the activity goes
            // away.
            Glide.with(this).load(cityGuideBean.getCity_heatmap_link()).into(img);
            findViewById(R.id.cityguide_back).setOnClickListener(this);
        }
    }

    /**
     * Only the back view registers this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
