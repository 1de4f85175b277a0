/*
 * Lays out a list of text chips from left to right, starting a new row whenever the next chip
 * would pass the content width. setTags rebuilds the children, each a white-text TextView on a
 * rounded GradientDrawable of one colour. onMeasure and onLayout then make the same wrapping pass
 * over the children: the first sizes the group and the second places each chip. Both must keep the
 * same break rule, or chips would land outside the measured height. mSpacing (6 dp) is both the
 * gap between chips in a row and the gap between rows.
 */
package net.lantavel.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lantavel.R;

/**
 * Shows a list of strings as coloured chips that wrap onto as many rows as they need.
 */
public class Tags extends ViewGroup {
    private final int mSpacing;

    public Tags(Context context) {
        this(context, null);
    }

    public Tags(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = dp(6);
    }

    public void setTags(Activity activity, List<String> tags) {
        setTags(activity, tags, getResources().getColor(R.color.map_tag_default));
    }

    /**
     * Replaces the chips with one per tag on the given colour; no tags hide the view.
     */
    public void setTags(Activity activity, List<String> tags, int color) {
        // The old chips are removed first, so an empty or null list leaves the group both empty
        // and GONE.
        removeAllViews();
        if (activity == null || tags == null || tags.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        for (String tag : tags) {
            TextView chip = new TextView(activity);
            chip.setText(tag);
            chip.setTextColor(Color.WHITE);
            chip.setPadding(dp(10), dp(4), dp(10), dp(4));
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(dp(12));
            chip.setBackground(background);
            addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, marked by Integer.MAX_VALUE. In that case every
        // chip stays on the first row and is measured unbounded instead of AT_MOST.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A chip wraps only when it is not first in its row, so a chip wider than the row
            // still gets a row of its own. Example: with maxWidth 300 and spacing 10, after a
            // 120-wide chip x is 130; a 200-wide chip then gives 130 + 200 > 300 and starts a new
            // row.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            // x already includes the trailing spacing, so that spacing is subtracted to get the
            // row's real width.
            usedWidth = Math.max(usedWidth, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // EXACTLY keeps the parent's width. Otherwise the width is the widest row plus padding,
        // capped by resolveSize under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Uses the same break rule as onMeasure, in the group's own coordinates: rows start at the
        // left padding and break at the right padding edge.
        int maxRight = right - left - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
