/*
 * Checks the information screens that show CMS pages, each fetching a page by title and loading
 * its HTML into a web view. Screens start through ActivityPresenter from a bare host activity, and
 * TestApp.followStart gives back the screen that start opened. pageShown waits for the web view's
 * last loaded data and decodes it, and title reads the heading, so checks compare the visible
 * title with the start of the HTML. The offline screen can show a page only after an
 * InformationLoader has stored one; before that, it shows the error text and loads nothing.
 */
package net.lantavel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.utils.InformationLoader;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The information screens: CMS pages fetched by title, and the page kept for use offline.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    /**
     * The start of the useful-information HTML, shared by the online and offline checks;
     * startsWith is used because the page continues past it.
     */
    private static final String USEFUL_INFORMATION = "<h2>Useful information</h2><p>Show your Lantavel card";

    private Application mApp;
    private Activity mMain;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        // A plain Activity acts as the screen the presenter starts from.
        mMain = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void usefulInformationAndCustomerAgreementShowTheirCmsPages() {
        ActivityPresenter.startOnlineUsefulInfoActivity(mMain);
        InformationActivity info = TestApp.followStart();
        assertEquals("Useful information", title(info));
        assertTrue(pageShown(info).startsWith(USEFUL_INFORMATION));

        ActivityPresenter.startCustomerAgreementActivity(mMain);
        InformationActivity agreement = TestApp.followStart();
        assertEquals("Customer agreement", title(agreement));
        assertTrue(pageShown(agreement).startsWith("<h2>Customer agreement</h2><p>Points have no cash value"));
    }

    @Test
    public void aPageTheServerDoesNotHaveShowsTheError() {
        // The intent is built directly from two title strings, and the page they name is one the
        // server does not hold, so the server answers with an error.
        InformationActivity info = TestApp.launch(InformationActivity.getIntent(mApp, CmsPageActivity.class,
                R.string.useful_info_title, R.string.customer_agreement_title));
        // The progress view disappears once the request has finished, whether it succeeded or
        // failed.
        Wait.until(() -> info.findViewById(R.id.progress).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, info.findViewById(R.id.errorTextView).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.webViewContent).getVisibility());
    }

    @Test
    public void offlineInformationShowsThePageKeptOrTheError() {
        ActivityPresenter.startOfflineUsefulInfoActivity(mMain);
        InformationActivity nothingKept = TestApp.followStart();
        assertEquals(View.VISIBLE, nothingKept.findViewById(R.id.errorTextView).getVisibility());
        // With nothing stored, no data was ever loaded into the web view.
        assertNull(shadowOf((WebView) nothingKept.findViewById(R.id.webViewContent)).getLastLoadData());

        // The language screen keeps the page as it continues.
        InformationLoader loader = new InformationLoader(mApp, R.string.information_title_param);
        // getInformation fetches and stores the page asynchronously, so the offline screen opens
        // only once getStoredInformation is non-empty.
        loader.getInformation();
        Wait.until(() -> !loader.getStoredInformation().isEmpty());

        ActivityPresenter.startOfflineUsefulInfoActivity(mMain);
        InformationActivity offline = TestApp.followStart();
        assertEquals("Useful information", title(offline));
        assertTrue(pageShown(offline).startsWith(USEFUL_INFORMATION));
    }

    @Test
    public void leavingTheScreenDestroysItsWebView() {
        ActivityPresenter.startOnlineUsefulInfoActivity(mMain);
        // The controller is built by hand so the test can drive the lifecycle all the way to
        // destroy.
        ActivityController<CmsPageActivity> info = Robolectric.buildActivity(CmsPageActivity.class, TestApp.nextStarted()).setup();
        WebView web = info.get().findViewById(R.id.webViewContent);
        // Waiting for the page first makes destruction happen after the web view has content.
        pageShown(info.get());

        info.get().findViewById(R.id.buttonBack).performClick();
        // Under Robolectric, a click that finishes the screen does not run its lifecycle, so
        // pause, stop and destroy are driven explicitly.
        info.pause().stop().destroy();

        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textViewTitle)).getText().toString();
    }

    /** Waits until the screen's web view has a page, and gives its HTML. */
    private static String pageShown(Activity screen) {
        WebView web = screen.findViewById(R.id.webViewContent);
        Wait.until(() -> shadowOf(web).getLastLoadData() != null);
        // The screen passes Base64 data to loadData; the MIME decoder tolerates line breaks, and
        // the bytes are read as UTF-8.
        return new String(Base64.getMimeDecoder().decode(shadowOf(web).getLastLoadData().data), StandardCharsets.UTF_8);
    }
}
