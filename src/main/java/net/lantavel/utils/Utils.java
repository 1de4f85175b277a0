package net.lantavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.maps.model.LatLngBounds;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lantavel.Activities.MainActivity;
import net.lantavel.R;
import net.lantavel.iClarityApi.PointOfInterest;

/**
 * Small helpers shared by the screens: views, colours, text, sharing and units.
 */
public final class Utils {

    private static final long KEYBOARD_HIDE_DELAY_MS = 200;
    private static final long SCALE_DURATION_MS = 100;
    private static final float SCALE_FACTOR = 1.2f;
    /**
     * DOTALL lets a block span several lines; the lazy .*? stops at the first closing tag, so text
     * between two blocks is kept; the match ignores case, so <STYLE> goes too.
     */
    private static final Pattern STYLE_ELEMENT = Pattern.compile("<style[^>]*>.*?</style>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern NEW_LINES = Pattern.compile("\n+");
    private static final String[] COUNT_SUFFIXES = {"", "K", "M", "B", "T"};

    private Utils() {
    }

    public interface DelayCallback {
        void delayCallback();
    }

    /**
     * Hides the keyboard, then calls back once it has had time to go, so what opens next is laid
     * out without it.
     */
    public static void hideSoftKeyboard(Activity activity, final DelayCallback callback) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // With nothing focused the decor view's token is used, so the keyboard is hidden anyway.
        View tokenView = focused != null ? focused : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);

        // Runs on the main thread whatever thread calls this, and runs even if the activity has
        // finished by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.delayCallback();
            }
        }, KEYBOARD_HIDE_DELAY_MS);
    }

    /**
     * The stored culture ("xx-YY"), or the device's when none is stored.
     */
    public static String getCulture(SessionProvider session) {
        String culture = session.getLocale();
        if (!TextUtils.isEmpty(culture)) {
            return culture;
        }
        Locale locale = Locale.getDefault();
        // Example: English in Great Britain gives "en-GB"; a locale with no country gives "en".
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * How the server matches a new sign-up to an existing customer record.
     */
    public static String getCustomerMatchBy(Context context) {
        return context.getString(R.string.customer_match_by);
    }

    /**
     * Mixes the colour with white; amount 0 keeps it, 1 gives white.
     */
    public static int lighten(int color, double amount) {
        // Alpha is kept and each channel is cut down to an int. Example: red 100 with amount 0.5
        // gives 100 + 155 * 0.5 = 177.5, so 177.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * amount),
                (int) (Color.green(color) + (255 - Color.green(color)) * amount),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * amount));
    }

    /**
     * Mixes the colour with black; amount 0 keeps it, 1 gives black.
     */
    public static int darken(int color, double amount) {
        // Example: red 200 with amount 0.25 gives 150.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * (1 - amount)),
                (int) (Color.green(color) * (1 - amount)),
                (int) (Color.blue(color) * (1 - amount)));
    }

    /**
     * Cuts the text into pieces of size characters; the last piece may be shorter.
     * Example: ("1234567890", 4) gives "1234", "5678", "90".
     */
    public static String[] splitToNChar(String text, int size) {
        // Rounds up: (10 + 3) / 4 = 3 pieces. Empty text gives an empty array; size 0 throws
        // ArithmeticException.
        int count = (text.length() + size - 1) / size;
        String[] parts = new String[count];
        for (int i = 0; i < count; i++) {
            parts[i] = text.substring(i * size, Math.min(text.length(), (i + 1) * size));
        }
        return parts;
    }

    /**
     * A short grow-and-back animation that acknowledges a tap.
     */
    public static void scale(final View view) {
        // The end action runs only if the grow finishes; when it is cancelled the shrink back
        // never starts.
        view.animate().scaleX(SCALE_FACTOR).scaleY(SCALE_FACTOR).setDuration(SCALE_DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(1f).scaleY(1f).setDuration(SCALE_DURATION_MS);
                    }
                });
    }

    /**
     * True when there is no context or its activity is finishing or destroyed, so a late callback
     * must not touch its views.
     */
    public static boolean isActivityDestroyed(Context context) {
        // Unwraps wrappers until an activity appears. A context that is neither a wrapper nor an
        // activity, such as the application's, gives false; a null base gives true.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * The size pictures are loaded at: the screen width by half of it.
     */
    public static Size getDefaultImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a screen 1080 pixels wide gives 1080 x 540.
        return new Size(metrics.widthPixels, metrics.widthPixels / 2);
    }

    public static void clearOnClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * Offers the text to any app that can share it; HTML in the text is sent as plain text.
     */
    public static void otherShare(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null text is sent as empty text.
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : formatHtmlText(text).toString());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * Reloads the offers list and the membership tab (a taken offer changes the points and the
     * offers it shows) now when MainActivity is the context; otherwise marks both as changed, so
     * each reloads when it is next shown.
     */
    public static void tryReloadOffers(Context context) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).reloadOffers();
            ((MainActivity) context).reloadMembershipData();
        } else {
            AppState.offersChange = true;
            AppState.membershipChange = true;
        }
    }

    public static void tryReloadingOffers(Activity activity) {
        tryReloadOffers(activity);
    }

    /**
     * The view's laid-out height, or its natural height when it has not been laid out yet.
     */
    public static int getViewHeight(View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        // Measured with no limits, so a view whose height depends on its width, such as wrapping
        // text, may report less than after layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Example: density 2.0 turns 16 dp into 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * As convertDpToPixel(float, Context), with the screen's density.
     */
    public static float convertDpToPixel(float dp) {
        // Uses the system's resources, so no context is needed.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The smallest rectangle that holds every point of interest; the list must not be empty.
     */
    public static LatLngBounds getPoiBounds(List<PointOfInterest> pointsOfInterest) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PointOfInterest pointOfInterest : pointsOfInterest) {
            builder.include(pointOfInterest.getPosition());
        }
        return builder.build();
    }

    /**
     * Empties the search field; with submit true the empty query is submitted to its listener.
     */
    public static void clearSearchView(SearchView searchView, boolean submit) {
        searchView.setQuery("", submit);
        searchView.clearFocus();
    }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (the "#" may be left out). A missing or unreadable value
     * gives dark grey.
     */
    public static int convertColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.DKGRAY;
        }
        try {
            // The "#" is added before parsing, so a colour name such as "red" becomes "#red" and
            // falls back to dark grey.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.DKGRAY;
        }
    }

    /**
     * Drops &lt;style&gt; blocks, whose CSS would otherwise show as text once the HTML is
     * rendered into a TextView.
     */
    public static String removeStyleElement(String html) {
        return STYLE_ELEMENT.matcher(html).replaceAll("");
    }

    public static Spanned formatHtmlText(String html) {
        // LEGACY mode separates block elements with blank lines; replaceNewLines can tighten them.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Replaces each run of line breaks with the replacement and drops trailing whitespace, keeping
     * the text's styling. Example: ("a\nb\n\n\nc\n", "\n\n") gives "a\n\nb\n\nc".
     */
    public static CharSequence replaceNewLines(CharSequence text, String replacement) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int end = builder.length();
        // Trailing whitespace goes first, so a run of line breaks at the end is never replaced.
        while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        builder.delete(end, builder.length());

        // The matcher reads a snapshot of the text. offset is how far the builder has shifted from
        // it: replacing "\n\n\n" with "\n" shifts later matches by -2.
        Matcher matcher = NEW_LINES.matcher(builder.toString());
        int offset = 0;
        while (matcher.find()) {
            builder.replace(matcher.start() + offset, matcher.end() + offset, replacement);
            offset += replacement.length() - (matcher.end() - matcher.start());
        }
        return builder;
    }

    /**
     * A null or non-numeric value, or one outside the long range, gives defaultValue.
     */
    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A count in short form: 999 stays "999", 1234 gives "1.2K", 5600000 gives "5.6M".
     */
    public static String format(BigInteger count) {
        if (count == null) {
            return "";
        }
        BigDecimal value = new BigDecimal(count);
        BigDecimal thousand = BigDecimal.valueOf(1000);
        int suffix = 0;
        // Stops at "T": 10^15 gives "1000T". Dividing by 1000 is always exact, so divide never
        // throws.
        while (value.compareTo(thousand) >= 0 && suffix < COUNT_SUFFIXES.length - 1) {
            value = value.divide(thousand);
            suffix++;
        }
        // Below 1000 the count is given as is; negative counts are never divided, so -5000 stays
        // "-5000".
        if (suffix == 0) {
            return count.toString();
        }
        // DOWN truncates: 1999 gives "1.9K", never "2K". stripTrailingZeros turns 2000 into "2K",
        // and toPlainString keeps 10000 as "10K" rather than "1E+1K".
        return value.setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + COUNT_SUFFIXES[suffix];
    }
}
