package com.calleto.workers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calleto.workers.helpers.CampaignTracker;

/**
 * Opened from an ad campaign push (extra "adId", the campaign id). Reports the campaign as
 * viewed, then as clicked or dismissed by the button the user leaves with.
 */
public class AdActivity extends AppCompatActivity implements View.OnClickListener {
    private int adId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        adId = getIntent().getIntExtra("adId", 0);
        findViewById(R.id.ad_open).setOnClickListener(this);
        findViewById(R.id.ad_close).setOnClickListener(this);
        if (savedInstanceState == null) {
            CampaignTracker.send(adId, CampaignTracker.VIEWED, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_open:
                CampaignTracker.send(adId, CampaignTracker.CLICKED, 0);
                finish();
                break;
            case R.id.ad_close:
                CampaignTracker.send(adId, CampaignTracker.DISMISSED, 0);
                finish();
                break;
        }
    }
}
