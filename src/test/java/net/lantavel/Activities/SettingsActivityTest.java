/*
 * One Robolectric test for changing language: a newly signed-in member opens settings, picks
 * German, and sees the labels change before pressing continue. It then checks that the app
 * restarts into the splash screen, that the locale is stored and the first-run flag is cleared,
 * and that the server holds the new culture, read with a raw HTTP GET. It also checks that the
 * information page has been stored, and that the relaunched main screen shows its tabs in German.
 */
package net.lantavel.Activities;

import static net.lantavel.TestApp.followStart;
import static net.lantavel.TestApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.lantavel.R;
import net.lantavel.TestApp;
import net.lantavel.Wait;
import net.lantavel.utils.InformationLoader;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.mappers.LanguageMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Changing the app's language from the drawer, for a signed-in member: the culture is kept and
 * reported, and the information page is kept for reading offline.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
    }

    /** The member as the server holds them (the app's models do not read the culture back). */
    private static String serverProfile(String accessToken) {
        try {
            // A plain GET of the current customer, sent with the stored access token as a bearer
            // token; the raw JSON body is returned.
            HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.BASE_URL + "/api/customers/current").openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void chosenLanguageIsKeptAndReportedTheInformationPageKeptAndTheAppRestarts() {
        TestApp.signInNewMember("vera.lund@example.com");
        SettingsActivity settings = TestApp.launch(SettingsActivity.getIntent(mApp));

        ((Spinner) settings.findViewById(R.id.languageSpinner)).setSelection(LanguageMapper.getPosition("de-DE"));
        // Idling lets the selection handler relabel the screen before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wählen Sie Ihre Sprache", ((TextView) settings.findViewById(R.id.languageTxt)).getText().toString());
        Button choose = settings.findViewById(R.id.selectLanguage);
        assertEquals("Weiter", choose.getText().toString());
        choose.performClick();

        Intent restart = nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        SessionProvider session = new SessionProvider(mApp);
        assertEquals("de-DE", session.getLocale());
        assertFalse(session.isFirstRun());
        // The server update is asynchronous, so the profile JSON is polled until it holds the new
        // culture.
        Wait.until(() -> serverProfile(session.getAccessToken()).contains("\"cultureName\":\"de-DE\""));
        InformationLoader information = new InformationLoader(mApp, R.string.information_title_param);
        // The information page is stored in the background, so it is polled until it starts with
        // the expected heading.
        Wait.until(() -> information.getStoredInformation().startsWith("<h2>Useful information</h2>"));

        // Launching the restart intent and following its start leads to the main screen.
        TestApp.launch(restart);
        MainActivity main = followStart();
        assertTrue(TestApp.texts(main.findViewById(R.id.tabs)).contains("[Angebote]"));
    }
}
