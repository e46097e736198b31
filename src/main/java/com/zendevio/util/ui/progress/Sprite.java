/*
 * Base drawable for spinner shapes. A subclass's animator calls onAnimationUpdate, which sets
 * rotateX and rotateY and invalidates. draw then builds a 3D rotation matrix with Camera, centres
 * it on the bounds and lets drawSelf paint with the shared paint. start creates the animator once
 * and registers this sprite as its listener; stop ends it and resets the angles. Colour and alpha
 * are combined only at draw time.
 */
package com.zendevio.util.ui.progress;

import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Animated drawable of the loading spinner. A subclass supplies the animation and the shape; this
 * class keeps the colour and draws the shape turned by rotateX/rotateY degrees around its centre.
 * ProgressBar starts and stops it through Animatable.
 */
public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    /**
     * Starts at 0, which SpinKitView reads as not yet set and replaces with its own colour.
     */
    private int color;
    private int alpha = 255;
    protected float rotateX;
    protected float rotateY;
    private ValueAnimator animator;
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /** The animation that drives this sprite; it calls back onAnimationUpdate. */
    protected abstract ValueAnimator onCreateAnimation();

    /** Draws the shape inside the bounds, before rotation. */
    protected abstract void drawSelf(Canvas canvas, Paint paint);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // The camera state is saved and restored around the two rotations so they do not pile up
        // from frame to frame; only the matrix it produced is kept.
        camera.save();
        camera.rotateX(rotateX);
        camera.rotateY(rotateY);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotates about the origin, so moving the centre to the origin before and back
        // after makes the turn happen around the centre of the bounds.
        matrix.preTranslate(-bounds.exactCenterX(), -bounds.exactCenterY());
        matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
        canvas.concat(matrix);
        paint.setColor(color);
        // Scales the colour's own alpha by the drawable alpha: colour alpha 128 with setAlpha(128)
        // gives round(128*128/255) = 64.
        paint.setAlpha(Math.round(Color.alpha(color) * alpha / 255f));
        drawSelf(canvas, paint);
        canvas.restore();
    }

    @Override
    public void start() {
        // The animator is built and hooked up only on the first start, so repeated starts reuse it
        // without adding a second listener.
        if (animator == null) {
            animator = onCreateAnimation();
            animator.addUpdateListener(this);
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.end();
        }
        // Done after end(), so angles set by any last update are overwritten and the stopped shape
        // is drawn flat.
        rotateX = 0;
        rotateY = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
