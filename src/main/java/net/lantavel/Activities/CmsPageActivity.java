/*
 * Implements InformationActivity's getInformation by asking the server for the content of the page
 * named by getCode, showing progress while the request runs. Both outcomes hide the progress and
 * call updateUI, with the content on success and null on failure. If the screen was destroyed in
 * the meantime, nothing is touched.
 */
package net.lantavel.Activities;

import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.utils.Utils;

/**
 * A CMS page (the useful information, the customer agreement), fetched by its title (the code)
 * each time it opens.
 */
public class CmsPageActivity extends InformationActivity {

    @Override
    public void getInformation() {
        showProgress();
        IClarityApiClient.getInstanceForApplication(this).getContentByTitle(getCode(), new IClarityApiListener<String>() {
            @Override
            public void success(String content) {
                if (Utils.isActivityDestroyed(CmsPageActivity.this)) {
                    return;
                }
                hideProgress();
                updateUI(content);
            }

            @Override
            public void failure(String code, String message) {
                if (Utils.isActivityDestroyed(CmsPageActivity.this)) {
                    return;
                }
                hideProgress();
                // The failure code and message are dropped; updateUI only gets null.
                updateUI(null);
            }
        });
    }
}
