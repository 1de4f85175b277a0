package net.lantavel.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lantavel.R;

/**
 * A text shown collapsed to a few lines, with a "show more" / "show less" toggle below it that
 * appears only when the text is longer than that.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 4;

    private final TextView mTextView;
    private final TextView mToggle;
    private boolean mExpanded = false;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mTextView = new TextView(context);
        mTextView.setTextColor(getResources().getColor(R.color.map_text));
        // The text starts collapsed, matching mExpanded being false.
        mTextView.setMaxLines(COLLAPSED_LINES);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mToggle = new TextView(context);
        mToggle.setTextColor(getResources().getColor(R.color.colorPrimary));
        mToggle.setText(R.string.collapsible_more);
        // Hidden until onMeasure finds more lines than the collapsed view shows.
        mToggle.setVisibility(GONE);
        mToggle.setOnClickListener(this);
        addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Shows the text collapsed; a null or empty text hides the whole view.
     */
    public void setCollapsibleText(String text) {
        mTextView.setText(text);
        setExpanded(false);
        // A new text always starts collapsed, even if the previous one was expanded.
        setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View view) {
        setExpanded(!mExpanded);
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // Integer.MAX_VALUE lifts the line limit.
        mTextView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        mToggle.setText(expanded ? R.string.collapsible_less : R.string.collapsible_more);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The line count is known only once the text is laid out at this width; the toggle is
        // needed when the full text has more lines than the collapsed view shows.
        int toggleVisibility = mTextView.getLineCount() > COLLAPSED_LINES ? VISIBLE : GONE;
        if (mToggle.getVisibility() != toggleVisibility) {
            mToggle.setVisibility(toggleVisibility);
            // Measures again only when the toggle's visibility changed, so its height is counted.
            // A second pass finds the same visibility and stops.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
