package net.lantavel.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.lantavel.fragments.scanner.ScannerContainer;
import net.lantavel.utils.ChangeLanguageCulture;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.helper.FragmentAssistant;
import net.lantavel.utils.location.AdvancedLocationManager;

/**
 * Base of the app's screens. Each screen opens in the language stored in the session, and a screen
 * that asks for it through shouldInitializeLocationManager gets a location manager right after
 * super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private SessionProvider mSession;
    private AdvancedLocationManager mAdvLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session is built first because its locale decides the language below.
        mSession = new SessionProvider(getApplicationContext());
        // Applied before super.onCreate so that views inflated afterwards use this language.
        ChangeLanguageCulture.changeLang(this, mSession.getLocale());
        super.onCreate(savedInstanceState);

        // The hook runs inside the base onCreate, before a subclass's own onCreate body, so it
        // must not depend on fields set there.
        if (shouldInitializeLocationManager()) {
            mAdvLocationManager = new AdvancedLocationManager(this);
        }
    }

    /**
     * Screens that watch the location state override this to return true.
     */
    protected boolean shouldInitializeLocationManager() {
        return false;
    }

    /**
     * Null unless shouldInitializeLocationManager returns true.
     */
    public AdvancedLocationManager getAdvLocationManager() {
        return mAdvLocationManager;
    }

    /**
     * The screen that hosts the scanner tab returns its container; other screens have none.
     */
    protected ScannerContainer getScannerContainer() {
        return null;
    }

    /**
     * The view with the given id closes this screen when clicked.
     */
    protected void finishOnClick(int viewId) {
        // The id must exist in the current layout; findViewById returns null for a missing view.
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public SessionProvider getSession() {
        return mSession;
    }

    /**
     * FragmentAssistant.allowFragmentTransactions for this screen.
     */
    public boolean allowFragmentTransactions() {
        return FragmentAssistant.allowFragmentTransactions(this);
    }
}
