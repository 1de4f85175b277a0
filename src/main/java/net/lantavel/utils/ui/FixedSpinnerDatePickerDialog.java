package net.lantavel.utils.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import net.lantavel.R;

/**
 * A date picker dialog that always shows spinners. Android 7.0 (API 24) ignores the spinner mode
 * that the dialog's theme asks for and shows the calendar; there the dialog gets a picker inflated
 * in spinner mode, which getDatePicker and the OK button then use.
 */
public class FixedSpinnerDatePickerDialog extends DatePickerDialog {

    private final OnDateSetListener mListener;
    private DatePicker mSpinnerPicker;

    public FixedSpinnerDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
        mListener = listener;
        // Only API 24 gets the spinner picker. On other levels mSpinnerPicker stays null and the
        // dialog behaves exactly as its parent.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            mSpinnerPicker = (DatePicker) LayoutInflater.from(context).inflate(R.layout.date_picker_spinner, null);
            // No change listener is set, because the date is read from this picker when OK is
            // pressed.
            mSpinnerPicker.init(year, month, dayOfMonth, null);
            setView(mSpinnerPicker);
        }
    }

    @Override
    public DatePicker getDatePicker() {
        // Returns the picker that is actually shown, so callers that set limits or read the date
        // act on the spinners.
        return mSpinnerPicker != null ? mSpinnerPicker : super.getDatePicker();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parent's OK handling would report its own hidden picker, so OK reports the spinner's
        // date here. Every other button goes to the parent.
        if (mSpinnerPicker != null && which == BUTTON_POSITIVE) {
            // Clearing focus commits a value still being typed into a spinner field before the
            // date is read.
            mSpinnerPicker.clearFocus();
            if (mListener != null) {
                mListener.onDateSet(mSpinnerPicker, mSpinnerPicker.getYear(), mSpinnerPicker.getMonth(), mSpinnerPicker.getDayOfMonth());
            }
            return;
        }
        super.onClick(dialog, which);
    }
}
