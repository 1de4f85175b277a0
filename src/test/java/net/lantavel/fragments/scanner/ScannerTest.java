/*
 * Drives the scanner screen under Robolectric for a signed-in user with the camera permission
 * granted, feeding decoded codes straight to the scanner view's handler through scan. The first
 * test picks a language in the settings screen, scans a known QR code, checks the page and its
 * information text, then follows "see more" into the browser screen. There it checks the loaded
 * address and the Accept-Language header. The second test scans from the main screen's pager tab.
 * The same digits as a QR code give only a toast, while as EAN-13 they open a page, and after that
 * dialog is closed the next scan opens another.
 */
package net.lantavel.fragments.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;

import net.lantavel.Activities.BrowserActivity;
import net.lantavel.Activities.MainActivity;
import net.lantavel.Activities.ScannerActivity;
import net.lantavel.Activities.SettingsActivity;
import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The scanner screen: a code the camera reads is looked up on the server and its page shown. There
 * is no camera here: the tests hand the decoder's answer to the scanner view as the camera's
 * decoder thread does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private Application mApp;
    /**
     * The activity holding the barcode_scanner view that scan feeds; each test sets it before its
     * first scan.
     */
    private Activity mScanner;

    @Before
    public void setUp() {
        mApp = TestApp.start();
        TestApp.signIn();
        // The permission is granted before any screen starts, so the scanner views find the camera
        // permission already in place.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannedCodeShowsItsPageAndSeeMoreOpensItInTheBrowserInTheAppsLanguage() {
        // The selectLanguage click comes first so that its choice is in place when the browser
        // screen later sends Accept-Language, which must read en-GB.
        TestApp.launch(SettingsActivity.getIntent(mApp)).findViewById(R.id.selectLanguage).performClick();
        mScanner = TestApp.launch(ScannerActivity.getIntent(mApp));
        Dialog result = scan("LV-QR-BATH", BarcodeFormat.QR_CODE);

        assertEquals("http://localhost:8088/adverts/LV-QR-BATH", shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl());
        WebView information = result.findViewById(R.id.webViewInformation);
        // The information text arrives later than the main page's address, so the test waits until
        // a loadDataWithBaseURL call is recorded before reading it.
        Wait.until(() -> shadowOf(information).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(information).getLastLoadDataWithBaseURL().data.contains("<b>Spa weekend</b>: take the offer in the app."));

        result.findViewById(R.id.see_more).performClick();
        // getNextStartedActivity takes the intent the see-more click started. launch builds the
        // browser screen from it, since Robolectric starts no activity by itself.
        BrowserActivity browser = TestApp.launch(shadowOf(mApp).getNextStartedActivity());
        WebView page = browser.findViewById(R.id.browserWebView);
        assertEquals("http://localhost:8088/pages/useful-information", shadowOf(page).getLastLoadedUrl());
        assertEquals("en-GB", shadowOf(page).getLastAdditionalHttpHeaders().get("Accept-Language"));
    }

    @Test
    public void unknownCodeShowsTheErrorAndTheScannerTabScansOnAfterEachAnswer() {
        // Item 3 of the pager is taken as the scanner tab. mScanner holds the main activity here,
        // and scan finds barcode_scanner through it.
        mScanner = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) mScanner.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The lookup fails, so scan sees a new toast and no new dialog, and answers null.
        assertEquals(null, scan("5012345678900", BarcodeFormat.QR_CODE));
        // The SDK answers a 404 with its own words.
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());

        Dialog result = scan("5012345678900", BarcodeFormat.EAN_13);
        assertEquals("http://localhost:8088/adverts/5012345678900", shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl());

        // dialogNO closes the result, and the scan after it must open a fresh dialog, showing that
        // the tab scans again after each answer.
        result.findViewById(R.id.dialogNO).performClick();
        assertNotNull(scan("LV-QR-BATH", BarcodeFormat.QR_CODE));
    }

    /**
     * The camera's decoder has read the code: its result goes to the scanner view's handler, which
     * passes it on if the scanner waits for a code. Answers the result dialog shown, if any.
     */
    private Dialog scan(String code, BarcodeFormat format) {
        // These snapshots of the last dialog and the toast count let the wait below end on either
        // one changing, and let the return tell which change happened.
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        try {
            BarcodeView camera = ((DecoratedBarcodeView) mScanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
            // resultHandler is a private field of BarcodeView, so reflection is used to reach the
            // handler the decoder posts to. A missing or unreadable field fails the test through
            // the AssertionError below.
            Field results = BarcodeView.class.getDeclaredField("resultHandler");
            results.setAccessible(true);
            // The message carries what zxing_decode_succeeded and the BarcodeResult as obj. A
            // Result with no raw bytes or points and no source data is enough for the scanner to
            // read the text and format.
            Message.obtain((Handler) results.get(camera), R.id.zxing_decode_succeeded,
                    new BarcodeResult(new Result(code, null, null, format), null)).sendToTarget();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Wait.until(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() > toasts);
        // If both a dialog and a toast appeared, the dialog is returned. Otherwise the change was
        // a toast and null is answered.
        return ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null;
    }
}
