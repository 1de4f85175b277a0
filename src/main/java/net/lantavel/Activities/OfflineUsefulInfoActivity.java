package net.lantavel.Activities;

import net.lantavel.R;
import net.lantavel.utils.InformationLoader;

/**
 * The useful-information page as InformationLoader last kept it, shown without a request (for
 * example from a notification's action); the error text shows when nothing was kept.
 */
public class OfflineUsefulInfoActivity extends InformationActivity {

    @Override
    public void getInformation() {
        // No request is sent. The page is whatever InformationLoader last stored, which may be
        // nothing.
        updateUI(new InformationLoader(getApplicationContext(), R.string.information_title_param).getStoredInformation());
    }
}
