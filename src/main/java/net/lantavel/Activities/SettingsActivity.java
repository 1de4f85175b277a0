/*
 * Lets the user pick the app language from a spinner and applies it. The starting choice is the
 * stored session locale, or the default language resource when none is stored. Picking an item
 * only previews this screen's heading and button in that language; pressing the button stores and
 * applies the language across the app and SDK, reports it to the API, reloads information and
 * restarts from the splash screen.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.utils.ChangeLanguageCulture;
import net.lantavel.utils.InformationLoader;
import net.lantavel.utils.SessionProvider;
import net.lantavel.utils.helper.ActivityPresenter;
import net.lantavel.utils.mappers.LanguageMapper;
import net.lantavel.utils.remote.image.url.ImageUrlBuilder;

public class SettingsActivity extends BaseActivity {
    private Button btn_ok;
    private String lang;
    private InformationLoader informationLoader;
    private SessionProvider session;
    private IClarityApiClient mApi;

    private final String TAG = SettingsActivity.class.getSimpleName();
    private TextView select_language;

    public static Intent getIntent(Context context){
        Intent intent = new Intent(context, SettingsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);

        mApi = IClarityApiClient.getInstanceForApplication(this);

        MyApplication application = ((MyApplication) getApplication());
        session = new SessionProvider(this.getApplicationContext());
        informationLoader = new InformationLoader(this.getApplicationContext(),
                R.string.information_title_param);
        // lang holds the current choice; the spinner listener overwrites it and the button applies
        // it.
        lang = session.getLocale();

        if(TextUtils.isEmpty(lang)){
            lang = getString(R.string.default_language);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        select_language = findViewById(R.id.languageTxt);
        btn_ok = findViewById(R.id.selectLanguage);

        String[] languages = getResources().getStringArray(R.array.languages_arrays);
        Spinner languageSpinner = this.findViewById(R.id.languageSpinner);
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(this, R.layout.spinner_language_dropdown, languages);
        languageSpinner.setAdapter(languageAdapter);
        // The spinner shows languages_arrays, and LanguageMapper translates between those
        // positions and locale codes in both directions.
        languageSpinner.setSelection(LanguageMapper.getPosition(lang));

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The new code is only kept in lang and previewed; nothing is stored until the
                // button is pressed.
                lang = LanguageMapper.getLocale(pos);
                changeCurrentStrings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the first-run flag and applying the language come before the splash
                // screen is started, so it loads with the chosen language.
                session.storeIsFirstRun(false);
                changeLang(lang);
                mApi.reportCulture(lang);
                informationLoader.getInformation();
                ActivityPresenter.startSplashScreenActivity(SettingsActivity.this);
            }
        });
    }

    public void changeLang(String languageToLoad) {
        // An empty code leaves every language setting unchanged.
        if(TextUtils.isEmpty(languageToLoad)){
            return;
        }
        // The same code is pushed to each holder in turn: the app's culture, the SDK settings and
        // session provider, the local session and the image URL builder.
        ChangeLanguageCulture.changeLang(this, languageToLoad);
        IClarityAppSettings.getInstance().setLanguageCulture(languageToLoad);
        IClarity.sessionProvider.setLanguage(languageToLoad);
        session.storeLocale(languageToLoad);

        // The builder is initialized with this activity before its locale is set.
        ImageUrlBuilder.init(this);
        ImageUrlBuilder.setLocale(languageToLoad);
    }

    private Locale getLocale(String lang){
        // Expects a language-country code joined by a hyphen; for example "en-GB" gives
        // Locale("en", "GB").
        String [] localeParts = lang.split("-");
        Locale myLocale = new Locale(localeParts[0], localeParts[1]);
        return myLocale;
    }

    private void changeCurrentStrings(){
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = getLocale(lang);
        // A separate Resources object uses the app's assets with the chosen locale, so only the
        // two views below are shown in the new language while the rest of the screen stays as it
        // is.
        Resources res = new Resources(getAssets(), Resources.getSystem().getDisplayMetrics(), configuration);
        select_language.setText(res.getString(R.string.change_language));
        btn_ok.setText(res.getString(R.string.btn_continue));
    }
}
