/*
 * Turns a linear animation that repeats endlessly from 0 to 1 over DURATION milliseconds into the
 * two rotation angles that Sprite.draw applies. drawSelf paints a square inset by a fifth of the
 * smaller side of the bounds, so the square keeps room to turn.
 */
package com.zendevio.util.ui.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.LinearInterpolator;

/**
 * Spinner sprite: a square that flips half a turn about its horizontal axis, then half a turn about
 * its vertical axis, every 1.2 seconds.
 */
public class RotatingPlane extends Sprite {
    private static final long DURATION = 1200;

    public RotatingPlane() {
    }

    @Override
    protected ValueAnimator onCreateAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // First half turns about X only: fraction 0.25 gives rotateX -90, reaching -180 at 0.5.
        // The second half holds X at -180 and turns Y, so fraction 0.75 gives rotateY -90.
        if (fraction < 0.5f) {
            rotateX = -360f * fraction;
            rotateY = 0;
        } else {
            rotateX = -180f;
            rotateY = -360f * (fraction - 0.5f);
        }
        super.onAnimationUpdate(animation);
    }

    @Override
    protected void drawSelf(Canvas canvas, Paint paint) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        // With 100x80 bounds, size 80 and inset 16 give a centred 48-pixel square.
        int inset = size / 5;
        int left = bounds.centerX() - size / 2 + inset;
        int top = bounds.centerY() - size / 2 + inset;
        canvas.drawRect(left, top, left + size - 2 * inset, top + size - 2 * inset, paint);
    }
}
