package net.lantavel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies a culture of the form "xx-YY" (as LanguageMapper gives them) to the default locale and to
 * the resources of the given context and of the application. An empty culture changes nothing.
 */
public class ChangeLanguageCulture {

    public static void changeLang(Context context, String culture) {
        if (TextUtils.isEmpty(culture)) {
            return;
        }
        // "fr-CA" gives Locale("fr", "CA"), and "fr" with no dash gives the language alone.
        String[] parts = culture.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // The default locale drives number and date formatting, while the resource updates below
        // choose the strings.
        Locale.setDefault(locale);

        updateResources(context.getResources(), locale);
        // The application's resources are updated too, so strings read through the application
        // context follow the same language.
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
