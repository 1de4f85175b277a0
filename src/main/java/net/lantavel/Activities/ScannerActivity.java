/*
 * The scanner as a screen of its own, with a back button that finishes it and a ScannerContainer
 * in its container. The container is added only on a fresh start. After a recreation the fragment
 * manager restores the existing one, and adding it again would stack a second scanner.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.lantavel.R;
import net.lantavel.fragments.scanner.ScannerContainer;

/**
 * The scanner outside the main screen: hosts the same ScannerContainer as the main screen's
 * scanner tab.
 */
public class ScannerActivity extends BaseActivity {
    public static Intent getIntent(Context context) {
        return new Intent(context, ScannerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        finishOnClick(R.id.buttonBack);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.scanner_container, new ScannerContainer())
                    .commit();
        }
    }
}
