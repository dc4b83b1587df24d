/*
 * Shows a dialog-like full-screen layout whose resource id comes from the intent extra "res", and
 * finishes at once if that extra is missing or 0. For the layer-choose and layer-filter layouts it
 * creates a PlatformChooseContainor, and for the drive/pax layout a DriverPaxChooseContainor;
 * either one is released in onDestroy. Only the layer-choose layout fades dialog_parent in to half
 * opacity and back out on exit, then finishes with a push-down transition; the other layouts
 * finish immediately. The close view and the back key both go through exit().
 */
package com.calleto.workers.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.calleto.workers.R;
import com.calleto.workers.util.BaseViewModel;
import com.calleto.workers.util.DriverPaxChooseContainor;
import com.calleto.workers.util.PlatformChooseContainor;

public class DialogStyleActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {
    private View alphaView;
    private boolean needAlpha;
    /**
     * Stays null for any layout other than the three handled in onCreate, so onDestroy checks it
     * first.
     */
    BaseViewModel viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int res = getIntent().getIntExtra("res", 0);
        if (res == 0) {
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(res);
        // The fade applies only to the layer-choose layout, not to the filter layout, even though
        // the filter layout shares its view model.
        needAlpha = res == R.layout.dialog_layer_choose;
        if(res == R.layout.dialog_layer_choose || res == R.layout.dialog_layer_filter){
            viewModel = new PlatformChooseContainor(this);
        }else if(res == R.layout.dialog_drivepax_choose){
            viewModel = new DriverPaxChooseContainor(this);
        }
        alphaView = findViewById(R.id.dialog_parent);
        if (needAlpha) {
            // Fades dialog_parent from transparent to 50% over 400 ms at a constant rate.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0F, .5F);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setDuration(400);
            alphaView.startAnimation(alphaAnimation);
        }
        // The close view is optional, so layouts without one can only be dismissed with the back
        // key.
        View temp = findViewById(R.id.dialog_close);
        if (temp != null) {
            temp.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        exit();
    }

    /**
     * With the fade, the activity finishes only when the fade-out animation ends, in
     * onAnimationEnd. Without it, finish() runs right away.
     */
    public void exit() {
        if (needAlpha) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(.5F, 0F);
            alphaAnimation.setDuration(400);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setAnimationListener(this);
            alphaView.startAnimation(alphaAnimation);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // Consuming the back key stops the default immediate finish, so the fade-out can play
            // first.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            viewModel.onDestory();
            viewModel = null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {


    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Alpha is set to 0 so the view does not flash back to its own opacity between the
        // animation ending and the window closing.
        alphaView.setAlpha(0);
        finish();
        // Called right after finish() so the closing uses the push-down animations instead of the
        // default transition.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
