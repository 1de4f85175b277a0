/*
 * Shows the change-password form and checks it locally in a fixed order before calling the API
 * client. Validation stops at the first failing field and marks only that field's error. The
 * progress bar doubles as the busy flag: while it is visible every click is ignored, so neither
 * cancel nor a second submit acts during a request, and each callback hides it again.
 */
package net.lantavel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.lantavel.R;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;

/**
 * Changes the signed-in user's password: the current one (not empty), the new one (at least 6
 * characters, as at sign-in) and its confirmation, which must match because the API client does
 * not compare them. It closes once the change succeeds; a failure keeps it open with the
 * server's message.
 */
public class ChangePasswordDialog extends Dialog implements View.OnClickListener {

    private EditText mInputOldPassword, mInputNewPassword, mInputConfirmPassword;
    private ProgressBar mProgressBar;

    public ChangePasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);

        mInputOldPassword = findViewById(R.id.input_old_password);
        mInputNewPassword = findViewById(R.id.input_new_password);
        mInputConfirmPassword = findViewById(R.id.input_confirm_new_password);
        mProgressBar = findViewById(R.id.change_password_progress);
        // Starts hidden so onClick accepts taps; its visibility alone marks a request in flight.
        mProgressBar.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_change_password).setOnClickListener(this);
        findViewById(R.id.btn_change_password_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (v.getId() == R.id.btn_change_password_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_change_password) {
            changePassword();
        }
    }

    private void changePassword() {
        String oldPassword = mInputOldPassword.getText().toString();
        String newPassword = mInputNewPassword.getText().toString();
        String confirmPassword = mInputConfirmPassword.getText().toString();
        if (oldPassword.isEmpty()) {
            mInputOldPassword.setError(getContext().getString(R.string.err_msg_old_password));
            return;
        }
        // Length is counted after trimming, so "  abc  " (7 characters) counts as 3 and fails,
        // while the untrimmed value is what gets compared and sent.
        if (newPassword.trim().length() < 6) {
            mInputNewPassword.setError(getContext().getString(R.string.err_msg_password));
            return;
        }
        // The comparison is untrimmed, so a trailing space in only one of the two fields fails
        // here.
        if (!newPassword.equals(confirmPassword)) {
            mInputConfirmPassword.setError(getContext().getString(R.string.err_msg_password_match));
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // The client is obtained with the application context; the toasts below still use the
        // dialog's context.
        IClarityApiClient.getInstanceForApplication(getContext().getApplicationContext()).changePassword(oldPassword, newPassword, confirmPassword, new IClarityApiListener<Void>() {
            @Override
            public void success(Void result) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.password_changed, Toast.LENGTH_LONG).show();
                dismiss();
            }

            @Override
            public void failure(String code, String message) {
                // The fields keep their contents, so the user can correct them and submit again.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
