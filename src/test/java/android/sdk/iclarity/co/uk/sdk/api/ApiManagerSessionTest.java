/*
 * Tests ApiManager's sign-in and token refresh against a local HTTP server under Robolectric.
 * setUp starts the server, points IClarity at its base URL and clears the session, so each test
 * begins signed out. Every request goes through call(), which passes a Result listener and waits
 * until onResponse or onError sets done. The tests check three cases: a signed-in token is stored
 * in both the session provider and the app settings, a bad password returns the server's error,
 * and an expired token is either refreshed or, when the refresh token is revoked, ends in
 * "unauthorized".
 */
package android.sdk.iclarity.co.uk.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.Error;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMember;

import net.lantavel.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Signing in through ApiManager against the stand-in server, and what happens when the access
 * token expires.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerSessionTest {

    private static final String EMAIL = "anna.price@example.com";
    private static final String PASSWORD = "Harbour42";

    private StandInServer mServer;

    @Before
    public void setUp() {
        mServer = StandInServer.start();
        new IClarity.Builder(RuntimeEnvironment.getApplication())
                .init(StandInServer.BASE_URL, "lantavel-android", null, "Server error");
        // sessionProvider is a static field of IClarity, so it is cleared here for each test.
        IClarity.sessionProvider.clearProvider();
    }

    @Test
    public void signInStoresAuthAndNextCallIsAuthorisedWithIt() {
        Auth auth = signIn();

        assertEquals(auth.getAccessToken(), IClarity.sessionProvider.getAccessToken());
        assertEquals(auth.getAccessToken(), IClarityAppSettings.getInstance().getUserToken());
        LoyaltyMember member = call((Result<LoyaltyMember> listener) -> ApiManager.fetchLoyaltyMember(listener)).response;
        assertEquals("633110000000000001", member.getLoyaltyCard());
        assertEquals("Anna", member.getCustomer().getFirstName());
    }

    @Test
    public void wrongPasswordGivesServersMessageAndCode() {
        Error error = call((Result<Auth> listener) -> ApiManager.signIn(EMAIL, "wrong-password", listener)).error;

        assertEquals("invalid_grant", error.getCode());
        assertEquals("The user name or password is incorrect.", error.getMessage());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndCallSucceeds() {
        Auth auth = signIn();
        // Only the access token expires here. The refresh token still works, so the fetch should
        // succeed after a refresh.
        mServer.expireAccessToken(auth.getAccessToken());

        Result<LoyaltyMember> member = call((Result<LoyaltyMember> listener) -> ApiManager.fetchLoyaltyMember(listener));

        assertNotNull(member.response);
        // A new access token was issued and written to the app settings as well.
        assertNotEquals(auth.getAccessToken(), IClarity.sessionProvider.getAccessToken());
        assertEquals(IClarity.sessionProvider.getAccessToken(), IClarityAppSettings.getInstance().getUserToken());
    }

    @Test
    public void failedRefreshGivesUnauthorized() {
        Auth auth = signIn();
        mServer.expireAccessToken(auth.getAccessToken());
        mServer.revokeRefreshToken(auth.getRefreshToken());

        Error error = call((Result<LoyaltyMember> listener) -> ApiManager.fetchLoyaltyMember(listener)).error;

        assertEquals("unauthorized", error.getCode());
    }

    private static Auth signIn() {
        return call((Result<Auth> listener) -> ApiManager.signIn(EMAIL, PASSWORD, listener)).response;
    }

    /** Makes a request and waits for its answer. */
    private static <T> Result<T> call(java.util.function.Consumer<Result<T>> request) {
        Result<T> result = new Result<>();
        request.accept(result);
        // Waits until one of the listener methods has run; the fields are read only after that.
        Wait.until(() -> result.done);
        return result;
    }

    /**
     * Records whichever callback arrives and marks the call done.
     */
    private static class Result<T> extends ApiManager.OnResponseListener<T> {
        T response;
        Error error;
        boolean done;

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(Error error) {
            this.error = error;
            done = true;
        }
    }
}
