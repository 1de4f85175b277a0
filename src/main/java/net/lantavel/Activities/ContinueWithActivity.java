/*
 * Routes all four buttons through the single onClick. The two social choices go to
 * ContinueWithManager, and the email and create-account choices go to ActivityPresenter. The
 * manager is created in onCreate with this screen and is passed each activity result.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.lantavel.R;
import net.lantavel.utils.helper.ActivityPresenter;
import net.lantavel.utils.social.ContinueWithManager;

/**
 * Where a signed-out user chooses how to go on: Facebook or Google (the social sign-up form follows),
 * sign in with an email, or create an account.
 */
public class ContinueWithActivity extends BaseActivity implements View.OnClickListener {

    private ContinueWithManager mContinueWithManager;

    public static Intent getIntent(Context context) {
        return new Intent(context, ContinueWithActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continue_with);

        mContinueWithManager = new ContinueWithManager(this);

        findViewById(R.id.btn_continue_facebook).setOnClickListener(this);
        findViewById(R.id.btn_continue_google).setOnClickListener(this);
        findViewById(R.id.btn_continue_email).setOnClickListener(this);
        findViewById(R.id.btn_create_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids are compared in an if-else chain; an id that matches none of them does nothing.
        if (id == R.id.btn_continue_facebook) {
            mContinueWithManager.continueWithFacebook();
        } else if (id == R.id.btn_continue_google) {
            mContinueWithManager.continueWithGoogle();
        } else if (id == R.id.btn_continue_email) {
            ActivityPresenter.startLoginActivity(this);
        } else if (id == R.id.btn_create_account) {
            ActivityPresenter.startSignUpActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its request code, so the manager sees the results of
        // the flows it starts from this screen.
        mContinueWithManager.onActivityResult(requestCode, resultCode, data);
    }
}
