package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.helper.ActivityPresenter;

/**
 * The launcher. It routes at once and closes: on the first run to the language picker, a signed-in
 * user (one with a stored access token) to the main screen, anyone else to the continue-with screen.
 */
public class SplashScreenActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, SplashScreenActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionProvider session = getSession();
        // The first run wins, even over a stored token.
        if (session.isFirstRun()) {
            ActivityPresenter.startSettingsActivity(this);
        } else if (!TextUtils.isEmpty(session.getAccessToken())) {
            ActivityPresenter.startMainActivity(this);
        } else {
            ActivityPresenter.startContinueWithActivity(this);
        }
        // Finished at once, so Back from the next screen does not land here.
        finish();
    }
}
