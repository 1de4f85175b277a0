/*
 * Runs the sign-in screen: it checks the typed email and password, sends them to the IClarity
 * client, and opens the main screen on success or shows the returned message in a toast on
 * failure. The progress bar's visibility doubles as the in-flight flag: submitForm makes it
 * visible, both callbacks hide it, and isLoading reads it, so button clicks and the Enter key do
 * nothing while a request runs. Other buttons open sign-up, the reset-password dialog, a help
 * intro or the continue-with screen. Touches outside a focused field close the keyboard.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.dialogs.ResetPasswordDialog;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.intro.Intro;
import net.lantavel.intro.IntroPresenter;
import net.lantavel.utils.helper.ActivityPresenter;
import net.lantavel.utils.validator.CommonValidator;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private EditText mInputEmail, mInputPassword;
    private ProgressBar mProgressBar;
    private IntroPresenter mIntroPresenter;
    private IClarityApiClient mIClarityApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication application = ((MyApplication) getApplication());

        // Used only by showHelp to show the login intro.
        mIntroPresenter = new IntroPresenter(this);

        // The client is obtained for the application context, so it is not tied to this activity
        // instance.
        mIClarityApi = IClarityApiClient.getInstanceForApplication(getApplicationContext());

        mInputEmail = findViewById(R.id.input_email);
        mInputPassword = findViewById(R.id.input_password);
        mProgressBar = findViewById(R.id.login_progress);

        // INVISIBLE is not VISIBLE, so isLoading starts false and the form accepts input; the
        // callbacks later use GONE, which also reads as not loading.
        mProgressBar.setVisibility(View.INVISIBLE);

        // Enter on the password field submits the form. Only ACTION_DOWN is handled, so one key
        // press sends one request and not two, and like a click it does nothing while a request
        // is in progress. Returning true consumes the event.
        mInputPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (!isLoading())
                        submitForm();
                    return true;
                }
                return false;
            }
        });

        Button btnSignIn = findViewById(R.id.btn_signin);
        btnSignIn.setOnClickListener(this);

        Button btnSignUp = findViewById(R.id.btn_signup);
        btnSignUp.setOnClickListener(this);

        TextView btnForgotPassword = findViewById(R.id.btn_forgotPassword);
        btnForgotPassword.setOnClickListener(this);

        findViewById(R.id.buttonBack).setOnClickListener(this);

        // Resize mode lets the layout shrink above the keyboard; requestFocus keeps this flag when
        // it adds the visible state.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        findViewById(R.id.loginHintButton).setOnClickListener(this);

    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the continue-with screen instead of finishing this activity; the layout's
        // back button reaches this method through onClick.
        ActivityPresenter.startContinueWithActivity(LoginActivity.this);
    }

    private void submitForm() {

        // Email is checked first and a failure stops here, so at most one field shows an error and
        // takes focus.
        if (!validateEmail())
            return;

        if (!validatePassword())
            return;

        // Showing the bar marks the request as in flight before it is sent, which blocks a second
        // submit from a click or Enter.
        mProgressBar.setVisibility(View.VISIBLE);
        hideKeyboard();

        // Validation looks at trimmed text, but the request sends both fields exactly as typed.
        mIClarityApi.signIn(mInputEmail.getText().toString(), mInputPassword.getText().toString(), new IClarityApiListener<Auth>() {
            @Override
            public void success(Auth response) {
                // Hiding the bar clears the loading state before the main screen is opened.
                mProgressBar.setVisibility(View.GONE);
                ActivityPresenter.startMainActivity(LoginActivity.this);
            }

            @Override
            public void failure(String code, String message) {
                mProgressBar.setVisibility(View.GONE);
                // The failure message is shown as received; the code argument is not used.
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    private boolean validateEmail() {
        // The email is trimmed before validation; on failure the field shows the error and is
        // focused.
        if (!CommonValidator.isValidEmail(mInputEmail.getText().toString().trim())) {
            mInputEmail.setError(getString(R.string.err_msg_email));
            requestFocus(mInputEmail);
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        // Requires at least six characters after trimming; for example "  abc12 " trims to
        // "abc12", length 5, and is rejected. An empty field fails the same length test.
        if (mInputPassword.getText().toString().trim().isEmpty() ||
                mInputPassword.getText().toString().trim().length() < 6) {
            mInputPassword.setError(getString(R.string.err_msg_password));
            requestFocus(mInputPassword);
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is only asked for when the field actually took focus; the resize mode set in
        // onCreate is kept.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, so a drag or lift does not hide the keyboard
        // again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // The touch's raw position is compared with the focused field's global visible
                // rectangle; a touch inside the field keeps the keyboard open.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the tap.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Every button, back included, is ignored while a sign-in request is running.
        if (isLoading()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_signin:
                signIn();
                break;
            case R.id.btn_forgotPassword:
                forgottenPassword();
                break;
            case R.id.btn_signup:
                createAccount();
                break;
            case R.id.loginHintButton:
                showHelp();
                break;
            case R.id.buttonBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showHelp(){
        mIntroPresenter.show(getFragmentManager(), Intro.LOGIN_INTRO);
    }

    private void forgottenPassword() {
        // Whatever is typed in the email field prefills the reset dialog; an empty field gives an
        // empty string.
        String email = (!TextUtils.isEmpty(mInputEmail.getText().toString())) ? mInputEmail.getText().toString() : "";
        ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog(this, email);
        resetPasswordDialog.show();
    }

    private void signIn() {
        submitForm();
    }

    private void createAccount() {
        ActivityPresenter.startSignUpActivity(LoginActivity.this);
    }

    private boolean isLoading() {
        // VISIBLE is the only value that counts as loading; INVISIBLE and GONE both mean idle.
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

}
