/*
 * A text view that styles itself as a back control, filling in only what the layout leaves unset:
 * text, padding and colour.
 */
package net.lantavel.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import net.lantavel.R;

/**
 * The back control of every screen: a clickable "‹ Back" label, unless its layout gives it a text.
 */
public class BackButton extends AppCompatTextView {

    public BackButton(Context context) {
        this(context, null);
    }

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.back_button);
        }
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        // A 48 dp minimum height keeps the touch target large even for a one-line label.
        setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        // Default 12 dp side padding only when the layout set neither side.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            setPadding(padding, 0, padding, 0);
        }
        // Primary colour only when the element sets no android:textColor of its own.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }
}
