package net.lantavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.CustomerBody;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.lantavel.Activities.MainActivity;
import net.lantavel.fcm.MessagingService;
import net.lantavel.fragments.offers.OffersSeeMoreFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Offer;
import net.lantavel.iClarityApi.SignUpResponse;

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
     * test host does not): Picasso takes its context from its provider. The API client starts
     * afresh.
     */
    public static Application start() {
        StandInServer.start();
        // This has to run before any screen loads an image through Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class, "net.lantavel.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        // A class loader kept from an earlier test still holds that test's client: start this
        // process's own, as MyApplication does.
        IClarityApiClient.createInstance();
        IClarityApiClient.getInstanceForApplication(app);
        return app;
    }

    /** Signs the member in, as the sign-in screen does. */
    public static void signIn() {
        // A failed sign-in throws here with the server's message, so the test fails in its setup
        // rather than on a later screen.
        Answer<Auth> answer = await((Answer<Auth> result) -> IClarityApiClient.getInstanceForApplication(RuntimeEnvironment.getApplication())
                .signIn(EMAIL, PASSWORD, result));
        if (!answer.succeeded)
            throw new AssertionError("sign-in failed: " + answer.message);
    }

    /** Signs up a new member with PASSWORD and signs them in. */
    public static void signInNewMember(String email) {
        IClarityApiClient client = IClarityApiClient.getInstanceForApplication(RuntimeEnvironment.getApplication());
        CustomerBody body = new CustomerBody();
        body.setEmail(email);
        body.setPassword(PASSWORD);
        body.setSignUpForLoyaltyProgram(true);
        Answer<SignUpResponse> signUp = await(result -> client.signUp(body, result));
        if (!signUp.succeeded)
            throw new AssertionError("sign-up failed: " + signUp.message);
        // Signing up does not sign the member in, so a separate sign-in follows.
        Answer<Auth> signIn = await(result -> client.signIn(email, PASSWORD, result));
        if (!signIn.succeeded)
            throw new AssertionError("sign-in failed: " + signIn.message);
    }

    /** Opens the screen the intent names, as Android does. */
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent needs an explicit component, or this throws a NullPointerException. That
            // is why tapNotification resolves one.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            T activity = (T) Robolectric.buildActivity(screen, intent).setup().get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts a screen and returns the intent it started it with. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued and get then takes it off, so each started intent is
        // returned only once.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the screen the app starts next. */
    public static <T extends Activity> T followStart() {
        return launch(nextStarted());
    }

    /** Types the text into the screen's field. */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** The signed-in member's main screen, once its Offers tab shows the first page of offers. */
    public static MainActivity offersTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        offersList(main);
        return main;
    }

    /** The page of the main screen's tab (0 near you, 1 membership, 2 offers, 3 scanner). */
    public static Fragment tab(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". This
        // returns null until the pager has made that page.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** The offers list of the main screen's offers tab, once it shows offers. */
    public static ListView offersList(MainActivity main) {
        Fragment tab = tab(main, 2);
        // The wait also covers the app's loading flag, so the list does not change while a test
        // reads it.
        Wait.until(() -> tab.getView() != null && ((ListView) tab.getView().findViewById(R.id.listView)).getCount() > 0
                && !MyApplication.getIsLoading());
        return tab.getView().findViewById(R.id.listView);
    }

    /** The texts the view shows, each in brackets. */
    public static String texts(View view) {
        // A view that is not visible is skipped with all its children, so hidden texts never show
        // up.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder texts = new StringBuilder();
        // Empty texts are left out, so "[]" never appears.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append('[').append(((TextView) view).getText()).append(']');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** The names of the offers the list shows. */
    public static List<String> offerNames(ListView offers) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < offers.getCount(); i++)
            names.add(((Offer) offers.getItemAtPosition(i)).getName());
        return names;
    }

    /**
     * A push message with the data (key, value, ...) arrives; returns the intent that tapping the
     * notification it posts opens.
     */
    public static Intent tapNotification(String... data) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The data come in key and value pairs. An odd count throws an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2)
            bundle.putString(data[i], data[i + 1]);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the notifications first makes get(0) the one this message posts rather than one
        // left from earlier.
        notifications.cancelAll();
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // This throws when the service posts no notification for the data.
        Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        if (intent.getComponent() == null)
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        return intent;
    }

    /** Taps the named offer's row on the Offers tab and answers the details screen it opens. */
    public static OffersSeeMoreFragment openOffer(MainActivity main, String name) {
        // The idle lets pending work update the list. A name that is not shown gives row -1, and
        // getView then throws.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = offersList(main);
        int row = offerNames(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Wait.until(() -> tab(main, 2).getChildFragmentManager().findFragmentByTag("OffersSeeMoreFragment") != null);
        return (OffersSeeMoreFragment) tab(main, 2).getChildFragmentManager().findFragmentByTag("OffersSeeMoreFragment");
    }

    /** Makes a request and waits for its answer. */
    public static <T> Answer<T> await(Consumer<Answer<T>> request) {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        // The wait ends only after one of the listener's calls has run.
        Wait.until(() -> answer.done);
        return answer;
    }

    public static class Answer<T> implements IClarityApiListener<T> {
        public T value;
        public boolean succeeded;
        public String code;
        public String message;
        /**
         * done is set last in both calls, so value, code and message are filled once the wait sees
         * it.
         */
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

    /** Reads the barcode or QR code the image shows, once it is drawn (codes are made off the main thread). */
    public static String decode(ImageView image) {
        String[] text = new String[1];
        // The one-element array lets the lambda hand the decoded text out. read returns null until
        // the code is drawn, so the wait repeats.
        Wait.until(() -> (text[0] = read(image)) != null);
        return text[0];
    }

    private static String read(ImageView image) {
        // Until the code is drawn, the drawable is missing or is not a bitmap.
        if (!(image.getDrawable() instanceof BitmapDrawable))
            return null;
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The pixels are packed ARGB ints, one per pixel, row by row, the form RGBLuminanceSource
        // takes.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
