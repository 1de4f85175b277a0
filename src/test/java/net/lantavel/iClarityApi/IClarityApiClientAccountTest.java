/*
 * Exercises IClarityApiClient's account calls under Robolectric. Each test starts from a fresh
 * client and an empty SDK token. The calls answer through a callback: await hands an Answer to the
 * call as that callback and gives it back, and the checks read its value, succeeded, code and
 * message. One test rebuilds the client after sign-in to show that the token is restored. The
 * others sign up then sign in, are refused a duplicate email, and update a profile with only some
 * fields set.
 */
package net.lantavel.iClarityApi;

import static net.lantavel.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.Customer;
import android.sdk.iclarity.co.uk.sdk.api.models.CustomerBody;
import android.sdk.iclarity.co.uk.sdk.api.models.MarketingChannelType;

import java.util.Collections;

import net.lantavel.TestApp;
import net.lantavel.TestApp.Answer;
import net.lantavel.utils.SessionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in, signing up and editing the profile through IClarityApiClient against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class IClarityApiClientAccountTest {

    private Context mContext;
    /**
     * Set by startApp in setUp; returningUserStaysSignedIn builds a second client rather than
     * reusing this one.
     */
    private IClarityApiClient mClient;

    @Before
    public void setUp() {
        mContext = TestApp.start();
        mClient = startApp();
    }

    /** What a new process starts from: no client yet and no token in the SDK's settings. */
    private IClarityApiClient startApp() {
        // Clearing the static instance makes getInstanceForApplication build a new client, as a
        // fresh process would.
        IClarityApiClient.instance = null;
        // The token is cleared before the client is built, so a token found in the SDK settings
        // afterwards can only have been put back by the new client.
        IClarityAppSettings.getInstance().setUserToken(null);
        return IClarityApiClient.getInstanceForApplication(mContext);
    }

    @Test
    public void returningUserStaysSignedIn() {
        Auth auth = await((Answer<Auth> result) -> mClient.signIn("anna.price@example.com", "Harbour42", result)).value;

        // The rebuild happens after sign-in, so the token has to survive in storage rather than in
        // the old client object.
        IClarityApiClient restarted = startApp();

        assertEquals(auth.getAccessToken(), new SessionProvider(mContext).getAccessToken());
        assertEquals(auth.getAccessToken(), IClarityAppSettings.getInstance().getUserToken());
        Account account = await((Answer<Account> result) -> restarted.getAccountDetails(result)).value;
        // A call that needs the session works on the rebuilt client and answers the loyalty card
        // the server holds for this user.
        assertEquals("633110000000000001", account.getLoyaltyCard());
    }

    @Test
    public void signedUpCustomerCanSignIn() {
        assertTrue(signUp("sam.reed@example.com", "Meadow77").succeeded);

        Answer<Auth> signIn = await(result -> mClient.signIn("sam.reed@example.com", "Meadow77", result));

        assertNotNull(signIn.value.getAccessToken());
    }

    @Test
    public void secondSignUpWithOneEmailIsRefused() {
        assertTrue(signUp("max.cole@example.com", "Orchard88").succeeded);

        // The password differs from the first sign-up, so the refusal can only come from the email
        // already being in use.
        Answer<SignUpResponse> again = signUp("max.cole@example.com", "Another99");

        assertEquals("bad_request", again.code);
        assertEquals("An account with the email address max.cole@example.com already exists.", again.message);
    }

    @Test
    public void updateChangesSentFieldsAndKeepsTheOthers() {
        CustomerBody body = newCustomer("lucy.hart@example.com", "Lantern55");
        body.setFirstName("Lucy");
        body.setLastName("Hart");
        body.setTown("Bath");
        body.setCountry("United Kingdom");
        // The opt-in is given as the string Mobile and checked at the end as
        // MarketingChannelType.Mobile through MarketingChannelsContains.
        body.setMarketingChannelsOptIn(Collections.singletonList("Mobile"));
        // The sign-up and sign-in answers are not checked here; the update and read below need the
        // signed-in session.
        await((Answer<SignUpResponse> result) -> mClient.signUp(body, result));
        await((Answer<Auth> result) -> mClient.signIn("lucy.hart@example.com", "Lantern55", result));
        // Only first name and town are set on the changes. Last name, country and the opt-in
        // staying as they were shows that fields left unset are not blanked.
        Customer changes = new Customer();
        changes.setFirstName("Lucinda");
        changes.setTown("Bristol");

        assertTrue(await((Answer<Void> result) -> mClient.updateAccountDetails(changes, result)).succeeded);

        Account account = await((Answer<Account> result) -> mClient.getAccountDetails(result)).value;
        // toCustomer fills the given empty Customer from the account, so the stored values are
        // read through the same type the update sent.
        Customer stored = account.toCustomer(new Customer());
        assertEquals("Lucinda", stored.getFirstName());
        assertEquals("Bristol", stored.getTown());
        assertEquals("Hart", stored.getLastName());
        assertEquals("United Kingdom", stored.getCountry());
        assertTrue(stored.MarketingChannelsContains(MarketingChannelType.Mobile));
    }

    private Answer<SignUpResponse> signUp(String email, String password) {
        CustomerBody body = newCustomer(email, password);
        return await((Answer<SignUpResponse> result) -> mClient.signUp(body, result));
    }

    /**
     * The email doubles as the username, and each body asks to join the loyalty programme.
     */
    private static CustomerBody newCustomer(String email, String password) {
        CustomerBody body = new CustomerBody();
        body.setEmail(email);
        body.setUsername(email);
        body.setPassword(password);
        body.setSignUpForLoyaltyProgram(true);
        return body;
    }
}
