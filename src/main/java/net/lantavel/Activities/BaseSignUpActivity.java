/*
 * Builds the sign-up form and leaves the account request to subclasses, which supply signUp,
 * validate, showHelp and the log name and read the form through the public getters. Subclasses can
 * reshape the form with enableEmailField, hidePasswordFields and hideHelpOption. The progress bar
 * doubles as the busy flag: showProgressBar and hideProgressBar set it, and while it is visible
 * the submit and Back buttons return early. Each of the three public checks marks its field with
 * an error and moves focus to it when it fails.
 */
package net.lantavel.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.sdk.iclarity.co.uk.sdk.api.models.MarketingChannelType;

import java.util.ArrayList;
import java.util.List;

import net.lantavel.R;
import net.lantavel.utils.validator.CommonValidator;

/**
 * The sign-up form shared by the email and the social registration screens: email, password and
 * its confirmation, referral code and the marketing consents. Submit runs signUp when validate
 * passes; submit and Back do nothing while a request is in progress.
 */
public abstract class BaseSignUpActivity extends BaseActivity {

    private EditText mInputEmail, mInputPassword, mInputConfirmPassword, mInputReferralCode;
    private CheckBox mEmailConsent, mPushNotificationsConsent;
    private ProgressBar mProgressBar;
    private View mHelpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // ADJUST_RESIZE shrinks the window while the keyboard is up, so the lower fields and the
        // submit button can still be reached.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mInputEmail = findViewById(R.id.input_email);
        mInputPassword = findViewById(R.id.input_password);
        mInputConfirmPassword = findViewById(R.id.input_confirm_password);
        mInputReferralCode = findViewById(R.id.input_referral_code);
        mEmailConsent = findViewById(R.id.email_consent);
        mPushNotificationsConsent = findViewById(R.id.notifications_consent);
        mProgressBar = findViewById(R.id.sign_up_progress);
        mHelpButton = findViewById(R.id.signUpHintButton);

        // INVISIBLE rather than VISIBLE, so isLoading starts out false; hideProgressBar later uses
        // GONE, which isLoading treats the same way.
        mProgressBar.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.communication_consent_text)).setText(
                getString(R.string.communication_text, getString(R.string.app_name)));
        // With the email channel off, the consent box is hidden, but getChannelTypes still reads
        // its checked state.
        if (!getResources().getBoolean(R.bool.use_email_channel)) {
            mEmailConsent.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap during a request is ignored, so the form can't be sent twice.
                if (isLoading()) return;
                if (validate()) {
                    Log.i(getActivityIdentifier(), "Submitting the sign-up form");
                    signUp();
                }
            }
        });
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is blocked too while a request runs.
                if (isLoading()) return;
                onBackPressed();
            }
        });
    }

    public abstract void signUp();

    public abstract boolean validate();

    public abstract void showHelp();

    /**
     * The name the screen is known by in the log.
     */
    public abstract String getActivityIdentifier();

    public String getEmail() {
        return mInputEmail.getText().toString().trim();
    }

    public void setEmail(String email) {
        mInputEmail.setText(email);
    }

    public String getPassword() {
        // Not trimmed: surrounding spaces stay part of the password, while validatePassword trims
        // only to count the length.
        return mInputPassword.getText().toString();
    }

    /**
     * Null when no code was typed, so none is sent.
     */
    public String getReferralCode() {
        String referralCode = mInputReferralCode.getText().toString().trim();
        // A blank or spaces-only field gives null; for example, "   " trims to "" and returns
        // null.
        return TextUtils.isEmpty(referralCode) ? null : referralCode;
    }

    /**
     * The names of the marketing channels the user agreed to.
     */
    public List<String> getChannelTypes() {
        // Email is added before Mobile; with neither box checked the list is empty, not null.
        List<String> channelTypes = new ArrayList<>();
        if (mEmailConsent.isChecked()) {
            channelTypes.add(MarketingChannelType.Email.name());
        }
        if (mPushNotificationsConsent.isChecked()) {
            channelTypes.add(MarketingChannelType.Mobile.name());
        }
        return channelTypes;
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    private boolean isLoading() {
        // Only VISIBLE counts as loading; INVISIBLE and GONE both count as idle.
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    public boolean validateEmail() {
        if (!CommonValidator.isValidEmail(getEmail())) {
            mInputEmail.setError(getString(R.string.err_msg_email));
            mInputEmail.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The same rule as sign-in: at least 6 characters after trimming.
     */
    public boolean validatePassword() {
        // The trimmed length decides. For example, "  abcd  " has 8 characters but 4 after
        // trimming, so it fails; getPassword still returns the untrimmed text.
        if (getPassword().trim().length() < 6) {
            mInputPassword.setError(getString(R.string.err_msg_password));
            mInputPassword.requestFocus();
            return false;
        }
        return true;
    }

    public boolean isPasswordMatching() {
        // An exact, untrimmed comparison: "secret" and "secret " do not match.
        if (!getPassword().equals(mInputConfirmPassword.getText().toString())) {
            mInputConfirmPassword.setError(getString(R.string.err_msg_password_match));
            mInputConfirmPassword.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A locked field keeps the email the provider gave.
     */
    public void enableEmailField(boolean enable) {
        mInputEmail.setEnabled(enable);
    }

    public void hidePasswordFields() {
        // The hidden fields keep any text they hold, and getPassword still reads it.
        mInputPassword.setVisibility(View.GONE);
        mInputConfirmPassword.setVisibility(View.GONE);
    }

    public void hideHelpOption() {
        mHelpButton.setVisibility(View.GONE);
    }
}
