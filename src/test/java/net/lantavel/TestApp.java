package net.lantavel;

import android.app.Application;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;

import com.squareup.picasso.PicassoProvider;

import java.util.function.Consumer;

import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What the tests share: the app's process as Android starts it, with the stand-in server up, and
 * the answers of IClarityApiClient's calls.
 */
public final class TestApp {

    public static final String EMAIL = "anna.price@example.com";
    public static final String PASSWORD = "Harbour42";

    /**
     * Starts the stand-in server and the content providers Android starts with the process (the
     * test host does not): Picasso takes its context from its provider.
     */
    public static Application start() {
        StandInServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "net.lantavel.com.squareup.picasso");
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the member in, as the sign-in screen does. */
    public static void signIn() {
        Answer<Auth> answer = await((Answer<Auth> result) -> IClarityApiClient.getInstanceForApplication(RuntimeEnvironment.getApplication())
                .signIn(EMAIL, PASSWORD, result));
        if (!answer.succeeded)
            throw new AssertionError("sign-in failed: " + answer.message);
    }

    /** Makes a request and waits for its answer. */
    public static <T> Answer<T> await(Consumer<Answer<T>> request) {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        Wait.until(() -> answer.done);
        return answer;
    }

    public static class Answer<T> implements IClarityApiListener<T> {
        public T value;
        public boolean succeeded;
        public String code;
        public String message;
        boolean done;

        @Override
        public void success(T value) {
            this.value = value;
            succeeded = true;
            done = true;
        }

        @Override
        public void failure(String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }
    }
}
