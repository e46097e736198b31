package com.zendevio.util.ui.progress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate ProgressBar whose spinner is a Sprite (a RotatingPlane unless another is set).
 * ProgressBar starts and stops the sprite's animation as the view is shown and hidden.
 */
public class SpinKitView extends ProgressBar {
    private int mColor = Color.WHITE;
    private Sprite mSprite;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
        setIndeterminateDrawable(new RotatingPlane());
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        if (d instanceof Sprite) {
            mSprite = (Sprite) d;
            if (mSprite.getColor() == 0) {
                mSprite.setColor(mColor);
            }
        }
        super.setIndeterminateDrawable(d);
    }

    /** Colour of the spinner, as an ARGB colour value. */
    public void setColor(int color) {
        mColor = color;
        if (mSprite != null) {
            mSprite.setColor(color);
        }
        invalidate();
    }
}
