// Stand-in for the ChipCloud library, which no registry serves: a view that shows each chip as a
// TextView in rows that wrap, selects at most one chip at a time and reports taps to its listener.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tapping an unselected chip selects it (the chip selected before, if any, is deselected first
 * and reported through {@code chipDeselected}) and calls {@code chipSelected}; tapping the selected
 * chip deselects it and calls {@code chipDeselected}.
 */
public class ChipCloud extends ViewGroup {

    private static final int SELECTED_COLOR = Color.parseColor("#3F51B5");
    private static final int DESELECTED_COLOR = Color.parseColor("#E0E0E0");

    private ChipListener chipListener;
    private int selectedIndex = -1;
    private final int gap;

    public ChipCloud(Context context) {
        this(context, null);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipCloud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stub ignores the XML attributes and style it is given: colors, gap and padding are
        // fixed here, and only single selection exists, whereas the ChipCloud library reads its
        // chip colors and selection mode (single, multi, required or none) from these attributes
        // or setters.
        gap = dp(6);
    }

    public void setChipListener(ChipListener listener) {
        chipListener = listener;
    }

    /** Appends one chip per label, after any chips already shown. */
    public void addChips(String[] labels) {
        if (labels == null) {
            return;
        }
        for (String label : labels) {
            addChip(label);
        }
    }

    private void addChip(String label) {
        final int index = getChildCount();
        TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.setPadding(dp(12), dp(6), dp(12), dp(6));
        chip.setClickable(true);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChipTapped(index);
            }
        });
        addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        paint(index, false);
    }

    private void onChipTapped(int index) {
        if (index == selectedIndex) {
            selectedIndex = -1;
            paint(index, false);
            if (chipListener != null) {
                chipListener.chipDeselected(index);
            }
            return;
        }
        int previous = selectedIndex;
        if (previous >= 0) {
            paint(previous, false);
            if (chipListener != null) {
                chipListener.chipDeselected(previous);
            }
        }
        selectedIndex = index;
        paint(index, true);
        if (chipListener != null) {
            chipListener.chipSelected(index);
        }
    }

    private void paint(int index, boolean selected) {
        TextView chip = (TextView) getChildAt(index);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setColor(selected ? SELECTED_COLOR : DESELECTED_COLOR);
        chip.setBackground(background);
        chip.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        chip.setSelected(selected);
    }

    public int getChipCount() {
        return getChildCount();
    }

    public String getChipText(int index) {
        return ((TextView) getChildAt(index)).getText().toString();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            usedWidth = Math.max(usedWidth, x);
            x += gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        int wantedWidth = usedWidth + getPaddingLeft() + getPaddingRight();
        int wantedHeight = height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
