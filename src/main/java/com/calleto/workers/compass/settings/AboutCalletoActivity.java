/*
 * Shows the about screen and one button that either opens a companion app, whose package name is a
 * string resource, or sends the user to its store page. onCreate binds the layout, injects the
 * analytics helper and logs the screen view. onResume checks whether the package is installed and
 * recolours and relabels the button. onClick acts on that same package.
 */
package com.calleto.workers.compass.settings;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.Utils;
import com.calleto.workers.databinding.ActivityAboutCalletoBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;

import javax.inject.Inject;

import timber.log.Timber;

public class AboutCalletoActivity extends AppCompatActivity implements View.OnClickListener {
  @Inject
  EventsLoggingHelper helper;
  ActivityAboutCalletoBinding binding;
  private ColorStateList blue, green;
  private boolean pulseInstalled;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_about_calleto);
    binding.setActivity(this);
    // Injection must come before the trackScreen call below, because helper stays null until then.
    SherpaApplication.getComponent().inject(this);
    helper.trackScreen("About CalleTo Screen");

    blue = ContextCompat.getColorStateList(this, R.color.colorPrimary);
    green = ContextCompat.getColorStateList(this, R.color.green);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.download_pulse) {
      // getLaunchIntentForPackage returns null when no launchable package matches; the catch below
      // treats any failure to start this intent as the app being absent and opens the store link
      // instead.
      Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getString(R.string.pulse_package_name));
      try {
        startActivity(launchIntent);
      } catch (Exception e) {
        helper.installPulse();
        Timber.d("Caught exception");
        Intent pulseIntent = new Intent();
        pulseIntent.setAction(Intent.ACTION_VIEW);
        pulseIntent.setData(Uri.parse(getString(R.string.pulse_store_link)));
        startActivity(pulseIntent);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The check runs on every resume rather than once, so the button reflects an install or
    // removal made while this screen was in the background.
    pulseInstalled = Utils.isPackageInstalled(this, getString(R.string.pulse_package_name));
    if (pulseInstalled) {
      binding.downloadPulse.setSupportBackgroundTintList(green);
      binding.downloadPulse.setText(R.string.open);
    } else {
      binding.downloadPulse.setSupportBackgroundTintList(blue);
      binding.downloadPulse.setText(R.string.download);
    }
  }
}
