/*
 * Prefills the email field with the address given at construction, validates the trimmed entry
 * with CommonValidator and only then asks the API client for a reset mail. The progress bar's
 * visibility serves as the busy flag: while it shows, both buttons are ignored, and each callback
 * hides it again. An invalid address marks the field and sends nothing.
 */
package net.lantavel.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.lantavel.R;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.utils.validator.CommonValidator;

/**
 * Asks for the email of a forgotten password (prefilled with what the sign-in form holds) and
 * requests the reset mail for it. It closes once the request succeeds; a failure keeps it open with
 * the server's message.
 */
public class ResetPasswordDialog extends Dialog implements View.OnClickListener {

    private final String mEmail;
    private EditText mInputEmail;
    private ProgressBar mProgressBar;

    public ResetPasswordDialog(Activity activity, String email) {
        super(activity);
        mEmail = email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reset_password);

        mInputEmail = findViewById(R.id.input_reset_email);
        mProgressBar = findViewById(R.id.reset_progress);
        // A null email leaves the field empty.
        mInputEmail.setText(mEmail);
        mProgressBar.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_reset_send).setOnClickListener(this);
        findViewById(R.id.btn_reset_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (v.getId() == R.id.btn_reset_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_reset_send) {
            sendReset();
        }
    }

    private void sendReset() {
        // Trimmed so spaces around a pasted address neither fail validation nor reach the request.
        String email = mInputEmail.getText().toString().trim();
        if (!CommonValidator.isValidEmail(email)) {
            mInputEmail.setError(getContext().getString(R.string.err_msg_email));
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // The client is obtained with the application context; the toasts below use the dialog's
        // own context.
        IClarityApiClient.getInstanceForApplication(getContext().getApplicationContext()).requestPasswordReset(email, new IClarityApiListener<Void>() {
            @Override
            public void success(Void result) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.reset_password_sent, Toast.LENGTH_LONG).show();
                dismiss();
            }

            @Override
            public void failure(String code, String message) {
                // The dialog stays open with the entered address, so the user can edit it and send
                // again.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
