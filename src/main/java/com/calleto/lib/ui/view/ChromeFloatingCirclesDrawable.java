package com.calleto.lib.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate progress drawable: four coloured circles that circle round the centre and move
 * in and out while they turn.
 */
public class ChromeFloatingCirclesDrawable extends Drawable implements Animatable {
    private static final int[] DEFAULT_COLORS = {
            Color.rgb(0x42, 0x85, 0xf4), Color.rgb(0xdb, 0x44, 0x37),
            Color.rgb(0xf4, 0xb4, 0x00), Color.rgb(0x0f, 0x9d, 0x58)};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;
    private final ValueAnimator animator;
    private float progress;

    private ChromeFloatingCirclesDrawable(int[] colors, long duration) {
        this.colors = colors;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) return;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float circle = size / 8f;
        // The circles spread out to the edge and come back once per turn.
        float orbit = (size / 2f - circle) * (0.5f + 0.5f * (float) Math.abs(Math.sin(Math.PI * progress)));
        double turn = 2 * Math.PI * progress;
        for (int i = 0; i < colors.length; i++) {
            double angle = turn + 2 * Math.PI * i / colors.length;
            paint.setColor(colors[i]);
            canvas.drawCircle(cx + (float) (orbit * Math.cos(angle)),
                    cy + (float) (orbit * Math.sin(angle)), circle, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) start(); else stop();
        return changed;
    }

    @Override
    public void start() {
        if (!animator.isStarted()) animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public ChromeFloatingCirclesDrawable build() {
            return new ChromeFloatingCirclesDrawable(DEFAULT_COLORS, 1500);
        }
    }
}
