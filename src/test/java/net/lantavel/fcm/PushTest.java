/*
 * Follows push from registration to display: starting the main screen schedules the registration
 * service through JobScheduler and the Firebase token must reach the server. A campaign message
 * becomes a system notification whose tap opens the main screen, and an opened campaign shows a
 * dialog and is reported Seen. The later tests pass tap intents straight to
 * IClarityCampaign.processNotificationOpenedIntent on a set-up main activity, to check when the
 * SDK's dialog offers OK and how it renders an image campaign. Server-side effects are read back
 * from the server's named logs of reported records, polled with Wait.until.
 */
package net.lantavel.fcm;

import static net.lantavel.TestApp.followStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.sdk.iclarity.co.uk.sdk.notifications.campaign.IClarityCampaign;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.function.Predicate;

import net.lantavel.Activities.MainActivity;
import net.lantavel.Activities.PlacesActivity;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.utils.helper.ActivityPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** Push: the main screen registers the device, a message becomes a notification, opening it shows the campaign. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application mApp;

    @Before
    public void setUp() {
        // Every test runs with a signed-in member.
        mApp = TestApp.start();
        TestApp.signIn();
    }

    /**
     * Scans the named log of records reported to the server for any entry the predicate accepts;
     * reports arrive asynchronously, so callers poll this through Wait.until.
     */
    private static boolean reported(String log, Predicate<Map<String, Object>> record) {
        return StandInServer.start().reported(log).stream().anyMatch(record);
    }

    @Test
    public void theMainScreenRegistersThePushTokenOnTheServer() throws ReflectiveOperationException {
        // A new process has no work queues yet (androidx keeps one per service in a static map).
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private to androidx and opened by reflection; clearing the static map means
        // the service gets a new enqueuer, as in a new process, so its job is scheduled in this
        // test's JobScheduler.
        queues.setAccessible(true);
        ((Map<?, ?>) queues.get(null)).clear();

        ActivityPresenter.startMainActivity(mApp);
        followStart();
        // The registration job is expected as the first pending job, which relies on the cleared
        // enqueuers above.
        JobInfo job = mApp.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(RegistrationIntentService.class.getName(), job.getService().getClassName());

        // The system runs the queued work.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());

        // This is the token the service should have sent; getResult() is read without waiting, so
        // the task is expected to have completed already.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Wait.until(() -> reported("pushRegistrations", r -> token.equals(r.get("registrationId"))));
    }

    @Test
    public void aCampaignMessageShowsANotificationThatOpensTheMainScreen() {
        // tapNotification takes alternating keys and values as the message's data; the intent it
        // returns is used as the notification's tap.
        Intent tap = TestApp.tapNotification("displayType", "InAppText", "title", "Wine week",
                "text", "Taste five wines for £10", "action", "https://example.com/wine", "campaignActivityCode", "WINE-WEEK");

        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Wine week", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Taste five wines for £10", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Besides opening the main screen, the tap carries the campaign code under the
        // NOTIFICATION_CAMPAIGNACTIVITY_CODE extra.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("WINE-WEEK", tap.getStringExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE"));
    }

    @Test
    public void anOpenedCampaignShowsItsTextAndIsReportedSeen() {
        // The nanoTime suffix makes the code unique, so a Seen report left by an earlier test
        // cannot satisfy the wait below.
        String code = "SPA-" + System.nanoTime();
        TestApp.launch(TestApp.tapNotification("displayType", "InAppText", "title", "Spa days",
                "text", "Two for one at the spa", "action", "https://example.com/spa", "campaignActivityCode", code));

        // The first start's help is shown over it as well.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog).findFirst().get();
        // The campaign's text is read from the dialog's standard message view.
        assertTrue(dialog.isShowing());
        assertEquals("Two for one at the spa", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The report must carry this campaign's code together with the response Seen.
        Wait.until(() -> reported("campaignResponses", r -> code.equals(r.get("campaignActivityCode")) && "Seen".equals(r.get("response"))));
    }

    @Test
    public void aNotificationBarCampaignsLinkOpensTheMainScreenAndIsReportedSeen() {
        String code = "BAR-" + System.nanoTime();
        TestApp.launch(TestApp.tapNotification("displayType", "NotificationBar", "title", "Your card",
                "text", "See your points", "action", "lantavel://app/show_profile_tab", "campaignActivityCode", code));

        // For a NotificationBar campaign linking into the app, only the Seen report is awaited.
        Wait.until(() -> reported("campaignResponses", r -> code.equals(r.get("campaignActivityCode")) && "Seen".equals(r.get("response"))));
    }

    @Test
    public void aCampaignTappedWhileTheMainScreenIsOpenShowsOnce() {
        // The main screen is already running when the tap arrives; pause, newIntent, resume
        // follows the order in which Android delivers a new intent to a running activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class)).setup();
        Intent tap = TestApp.tapNotification("displayType", "InAppText", "text", "Late checkout this weekend",
                "action", "https://example.com/hotels", "campaignActivityCode", "HOTELS");

        main.pause().newIntent(tap).resume();

        // Counting AlertDialogs with this text catches a campaign handled both on the new intent
        // and again on resume, which would give 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog
                && "Late checkout this weekend".equals(((TextView) shown.findViewById(android.R.id.message)).getText().toString())).count());
    }

    @Test
    public void aCampaignsOkFollowsAnInAppLinkInsideTheApp() {
        TestApp.launch(TestApp.tapNotification("displayType", "InAppText", "text", "New places to visit",
                "action", "lantavel://app/show_places", "campaignActivityCode", "PLACES"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog).findFirst().get();

        // OK on a campaign whose action is an app link should start PlacesActivity; nextStarted
        // reads the next intent the app started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(PlacesActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    /** The last campaign dialog shown with the text. */
    private static AlertDialog shownWith(String text) {
        // reduce keeps the last match, so when the same text was shown twice the newest dialog is
        // returned; dialogs without a message view are filtered out before the cast.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog
                && shown.findViewById(android.R.id.message) != null
                && text.equals(((TextView) shown.findViewById(android.R.id.message)).getText().toString())).reduce((first, last) -> last).get();
    }

    @Test
    public void theSdkShowsATextCampaignWithoutALinkWithCancelAlone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No action pair is given, so the campaign has no link and its positive button is expected
        // to be hidden.
        IClarityCampaign.processNotificationOpenedIntent(TestApp.tapNotification("displayType", "InAppText",
                "text", "Thank you for staying with us", "campaignActivityCode", "THANKS"), main);

        assertEquals(View.GONE, shownWith("Thank you for staying with us").getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void theSdksCampaignOffersOkOnlyWhenAnAppCanOpenItsLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent tap = TestApp.tapNotification("displayType", "InAppText", "text", "Wine week",
                "action", "https://example.com/wine", "campaignActivityCode", "WINE-WEEK");

        // No browser is installed.
        IClarityCampaign.processNotificationOpenedIntent(tap, main);
        assertEquals(View.GONE, shownWith("Wine week").getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // Registers an activity with an https VIEW filter in the default category, so the package
        // manager can now resolve the link and the same campaign, shown again, offers OK.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter webLinks = new IntentFilter(Intent.ACTION_VIEW);
        webLinks.addCategory(Intent.CATEGORY_DEFAULT);
        webLinks.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, webLinks);
        IClarityCampaign.processNotificationOpenedIntent(tap, main);
        // shownWith returns the dialog shown after the browser was added, not the first one
        // without OK.
        shownWith("Wine week").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // OK starts a view intent carrying the campaign's action as its data.
        assertEquals(Uri.parse("https://example.com/wine"), TestApp.nextStarted().getData());
    }

    @Test
    public void theSdksImageCampaignShowsItsWholeText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        IClarityCampaign.processNotificationOpenedIntent(TestApp.tapNotification("displayType", "InAppImage",
                "text", "Bath's spa weekend, 20% off", "action", "http://localhost:8088/images/spa-600x300.png",
                "campaignActivityCode", "SPA-IMAGE"), main);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The image campaign's dialog holds a WebView as the first child of its custom panel, so
        // the text is checked in the HTML last loaded into it rather than in a message view.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // A data URL's text is base64, or else percent-encoded up to a '#', where its fragment starts.
        ShadowWebView.LoadData data = shadowOf(page).getLastLoadData();
        // The MIME decoder accepts base64 text that is broken into lines.
        String html = "base64".equals(data.encoding) ? new String(Base64.getMimeDecoder().decode(data.data), StandardCharsets.UTF_8)
                : Uri.decode(data.data.split("#")[0]);
        // The whole text must appear inside a span, with its apostrophe escaped as &#39;.
        assertTrue(html, html.contains("<span>Bath&#39;s spa weekend, 20% off</span>"));
    }
}
