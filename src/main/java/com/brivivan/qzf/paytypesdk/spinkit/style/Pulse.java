/*
 * Self-animating circle drawable. A ValueAnimator swings a scale between 0.3 and 1, each frame
 * calls invalidateSelf, and draw reads the current scale to size the circle within the bounds.
 * Nothing moves until start is called.
 */
package com.brivivan.qzf.paytypesdk.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A pulsing solid circle, the SpinKitView's loading animation.
 */
public class Pulse extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ValueAnimator animator = ValueAnimator.ofFloat(0.3f, 1f);

    public Pulse() {
        paint.setColor(0xFF6F82C7);
        // With REVERSE and INFINITE repeats, one grow-and-shrink cycle takes 1600 ms, and the
        // cycles keep going until stop.
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float scale = (Float) animator.getAnimatedValue();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f * scale, paint);
    }

    @Override
    public void start() {
        // The guard keeps a second start call from restarting the pulse at 0.3.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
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
        // Translucent, because everything outside the circle is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
