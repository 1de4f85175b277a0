/*
 * Keeps the title and message from the constructor and writes them into the layout in onCreate,
 * routing both buttons to one click handler. The confirm listener is optional and can be set or
 * replaced at any time before a click; when none is set, confirm acts like cancel.
 */
package net.lantavel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.lantavel.R;

/**
 * Yes/no dialog with a title and a message. Confirming tells the OnConfirmListener and closes the
 * dialog; cancelling only closes it.
 */
public class ConfirmationDialog extends Dialog implements View.OnClickListener {

    private final String mTitle;
    private final String mMessage;
    private OnConfirmListener mOnConfirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public ConfirmationDialog(Context context, String title, String message) {
        super(context);
        mTitle = title;
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirmation);

        ((TextView) findViewById(R.id.dialog_title)).setText(mTitle);
        ((TextView) findViewById(R.id.dialog_message)).setText(mMessage);

        Button confirm = findViewById(R.id.btn_confirm);
        Button cancel = findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it sees the dialog still showing.
        if (v.getId() == R.id.btn_confirm && mOnConfirmListener != null) {
            mOnConfirmListener.onConfirm();
        }
        dismiss();
    }
}
