package com.calleto.lib.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calleto.lib.ui.R;

public class MapModeView extends AppCompatImageView implements Animator.AnimatorListener {

    private boolean showAnim;
    // 显示中心自定义View时需要的动画
    private AnimatorSet startCenterAnim;
    // 隐藏系统标记需要的动画
    private ValueAnimator hideCenterAnim;
    private ObjectAnimator centerRotateStartAnim;
    private int defaultResiD = R.mipmap.map_layer_logo;
    private int resourceId = defaultResiD;
    private static final long CENTER_DURATION = 300;
    private boolean animFinish = true;
    private boolean isDriverMode = true;

    public MapModeView(Context context) {
        super(context);
    }

    public MapModeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // The current resource is kept so onAnimationEnd can compare it against the default.
        resourceId = resId;
    }

    public void toggleMode() {
        this.isDriverMode = !isDriverMode;
    }

    /**
     * 显示自定义图片标记
     */
    private void showCenterImg() {
        // The animators are built once and reused on later calls.
        if (startCenterAnim == null) {
            final Keyframe kf0 = Keyframe.ofFloat(0, 0);
            // Keyframes are (fraction, scale): the image grows to 1.5 at 80% of the run and
            // settles back to 1.0.
            final Keyframe kf1 = Keyframe.ofFloat(0.2f, 0.3f);
            final Keyframe kf2 = Keyframe.ofFloat(0.5f, 0.8f);
            final Keyframe kf3 = Keyframe.ofFloat(0.80f, 1.5f);
            final Keyframe kf4 = Keyframe.ofFloat(0.9f, 1.2f);
            final Keyframe kf5 = Keyframe.ofFloat(1.0f, 1.0f);

            PropertyValuesHolder pvhX =
                    PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3, kf4, kf5);
            PropertyValuesHolder pvhY =
                    PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf3, kf4, kf5);
            // 360 * 5 = 1800 degrees, five full turns within 300 ms.
            PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                    Keyframe.ofFloat(0, 0), Keyframe.ofFloat(1, 360 * 5));

            ObjectAnimator selfscale = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
            selfscale.setDuration(CENTER_DURATION);

            centerRotateStartAnim = ObjectAnimator.ofPropertyValuesHolder(this, rotation);
            centerRotateStartAnim.setDuration(CENTER_DURATION);
            // The listener sits on the rotation animator, so one show run ends in one
            // onAnimationEnd call.
            centerRotateStartAnim.addListener(this);

            startCenterAnim = new AnimatorSet();
            startCenterAnim.playTogether(selfscale, centerRotateStartAnim);
            startCenterAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        startCenterAnim.start();
        showAnim = true;
    }

    /**
     * 隐藏自定义图片标记
     */
    private void hideCenterImg() {
        if (hideCenterAnim == null) {
            Keyframe kf0 = Keyframe.ofFloat(0, 1f);
            Keyframe kf1 = Keyframe.ofFloat(0.2f, 1.3f);
            Keyframe kf2 = Keyframe.ofFloat(0.3f, 1.0f);
            Keyframe kf3 = Keyframe.ofFloat(0.4f, 0.8f);
            Keyframe kf4 = Keyframe.ofFloat(0.5f, 0.5f);
            // The scale ends at 0, so the image is invisible when the hide run ends.
            Keyframe kf5 = Keyframe.ofFloat(1f, 0f);

            PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3, kf4, kf5);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf3, kf4, kf5);
            // -750 degrees is just over two turns counter-clockwise.
            PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0, 0), Keyframe.ofFloat(1, -750f));

            hideCenterAnim = ObjectAnimator.ofPropertyValuesHolder(this, pvhY, pvhX, rotation);
            hideCenterAnim.setDuration(CENTER_DURATION);
            hideCenterAnim.addListener(this);
        }

        hideCenterAnim.start();
        animFinish = false;
        // showAnim is false, so the end of this run swaps the image and starts the show animation.
        showAnim = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The end of a show run only marks completion. Without this return it would start another
        // show run.
        if (showAnim) {
            animFinish = true;
            return;
        }
        if (resourceId == defaultResiD) {
            setImageResource(R.mipmap.map_layer_logo);
        } else {
            setImageResource(defaultResiD);
        }
        // The hide run ends by playing the show animation with the new image.
        showCenterImg();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public boolean isDriverMode() {
        return isDriverMode;
    }

    public void setDriverMode(boolean isDriverMode) {
        this.isDriverMode = isDriverMode;
    }

}
