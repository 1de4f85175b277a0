/*
 * Stand-in for toan.android.floatingactionmenu.FloatingActionsMenu (the floating action menu
 * library, served by no registry here). Written from its callers: the layout's children are the
 * menu's buttons; a toggle button added at the bottom expands and collapses them. Each button gets
 * a label TextView (its content description as text), kept as the button's tag under R.id.fab_label.
 * A button that is GONE has its label hidden too.
 */
package toan.android.floatingactionmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;

public class FloatingActionsMenu extends LinearLayout {

    private final List<View> mButtons = new ArrayList<>();
    private final List<LinearLayout> mRows = new ArrayList<>();
    private Button mToggleButton;
    private boolean mExpanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            children.add(getChildAt(i));
        }
        removeAllViews();

        for (View button : children) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

            TextView label = new TextView(getContext());
            label.setText(button.getContentDescription());
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.WHITE);
            int padding = dp(6);
            label.setPadding(padding, padding / 2, padding, padding / 2);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.setMarginEnd(dp(8));
            row.addView(label, labelParams);
            row.addView(button);
            button.setTag(R.id.fab_label, label);

            row.setVisibility(GONE);
            mButtons.add(button);
            mRows.add(row);
            addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        mToggleButton = new Button(getContext());
        mToggleButton.setText("+");
        mToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mToggleButton, new LayoutParams(dp(56), dp(56)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A hidden button hides its label with it.
        for (View button : mButtons) {
            TextView label = (TextView) button.getTag(R.id.fab_label);
            int visibility = button.getVisibility() == GONE ? GONE : VISIBLE;
            if (label.getVisibility() != visibility) {
                label.setVisibility(visibility);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * In this stub toggle and expand are private, so other code can only collapse the menu; the
     * library's menu also offers toggle and expand as public methods.
     */
    private void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void expand() {
        mExpanded = true;
        updateRows();
    }

    public void collapse() {
        mExpanded = false;
        updateRows();
    }

    /**
     * The rows switch between VISIBLE and GONE at once, with no animation, unlike the library,
     * which animates its buttons as the menu expands and collapses.
     */
    private void updateRows() {
        for (LinearLayout row : mRows) {
            row.setVisibility(mExpanded ? VISIBLE : GONE);
        }
        mToggleButton.setText(mExpanded ? "\u00d7" : "+");
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
