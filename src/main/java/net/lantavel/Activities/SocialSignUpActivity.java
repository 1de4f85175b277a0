/*
 * Finishes registration for a user who signed in through an external provider, reusing the
 * standard sign-up form with password and help hidden. getIntent packs the provider's customer
 * details, token, photo URL and provider type into extras, and onCreate turns them back into a
 * CustomerBody through setValues before updateView pre-fills the email. On submit, signUp sends
 * that customer, merged with the form values by getSocialRegisterCustomer, through two chained API
 * calls: external sign-up, then exchange of the same provider token for a local access token. The
 * photo URL is saved and the user moves on only when both calls succeed; either failure hides the
 * progress bar and shows the error in a toast.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.CustomerBody;
import android.sdk.iclarity.co.uk.sdk.api.models.ExternalAuthProviderType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lantavel.MyApplication;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.SignUpResponse;
import net.lantavel.utils.Logger;
import net.lantavel.utils.Utils;
import net.lantavel.utils.flavor.PostRegistration;
import net.lantavel.utils.helper.ActivityPresenter;
import net.lantavel.utils.social.ContinueWithManager;

/*
Registers a new user via a social provider using the standard signup form. */
public class SocialSignUpActivity extends BaseSignUpActivity {

    /**
     * Extra keys shared by getIntent and setValues; renaming a key in one place breaks the other,
     * because the extra then reads back as null or the default.
     */
    private static final String TAG = "SocialSignUpActivity";
    private static final String FIRSTNAME = "first_name";
    private static final String LASTNAME = "last_name";
    private static final String DATEOFBIRTH = "birthday";
    private static final String GENDER = "gender";
    private static final String EMAIL = "email";
    private static final String COUNTRY = "country";
    private static final String TOWN = "town";
    private static final String ACCESSTOKEN = "accessToken";
    private static final String SOCIALPROVIDER = "socialProvider";
    private static final String SOCIALUSERPHOTOURL = "socialUserPhotoUrl";
    private static final String CULTURE_NAME = "cultureName";
    private IClarityApiClient mIClarityApi;
    /**
     * Provider-issued token used by both API calls in signUp; setValues turns a missing extra into
     * an empty string.
     */
    private String mAccessToken;
    /**
     * Stays null when the launch intent had no provider extra, and signUp passes it to the API as
     * it is.
     */
    private ExternalAuthProviderType mSocialProvider;
    private String mSocialPhotoUrl;
    /**
     * Built in setValues from the extras, then completed and reused by getSocialRegisterCustomer
     * on every submit.
     */
    private CustomerBody socialRegisterCustomer;

    /**
     * Builds the launch intent from a partially filled customer. Missing date of birth, country,
     * town and culture become empty strings rather than absent extras. Only first and last name,
     * email, access token, photo URL, provider and culture name are read back by setValues.
     */
    public static Intent getIntent(Context context, CustomerBody customer, String accessToken, String photoUrl, ExternalAuthProviderType externalAuthProviderType) {
        // The pattern yields day-month-year, so 5 March 1990 becomes "05-03-1990".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Intent intent = new Intent(context, SocialSignUpActivity.class);
        intent.putExtra(FIRSTNAME, customer.getFirstName());
        intent.putExtra(LASTNAME, customer.getLastName());
        intent.putExtra(GENDER, customer.getGender());
        intent.putExtra(DATEOFBIRTH, customer.getDateOfBirth() != null ? dateFormatter.format(customer.getDateOfBirth()) : "");
        intent.putExtra(EMAIL, customer.getEmail());
        intent.putExtra(COUNTRY, customer.getCountry() != null ? customer.getCountry() : "");
        intent.putExtra(TOWN, customer.getTown() != null ? customer.getTown() : "");
        intent.putExtra(ACCESSTOKEN, accessToken);
        intent.putExtra(SOCIALUSERPHOTOURL, photoUrl);
        // Stored as an object extra rather than a string; setValues reads it back with Bundle.get
        // and a cast.
        intent.putExtra(SOCIALPROVIDER, externalAuthProviderType);
        intent.putExtra(CULTURE_NAME, customer.getCultureName() != null ? customer.getCultureName() : "");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) getApplication();
        mIClarityApi = IClarityApiClient.getInstanceForApplication(getApplicationContext());
        // With the keyboard open, the layout is neither resized nor panned.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        Intent intent = getIntent();
        if (intent != null) {
            // setValues must run before updateView, which reads socialRegisterCustomer; with no
            // intent the customer stays null and updateView returns early.
            setValues(intent.getExtras());
        }
        initView();
        updateView();
    }

    private void updateView() {
        if (socialRegisterCustomer == null) return;
        setEmail(socialRegisterCustomer.getEmail());
        enableEmailField(!socialRegisterCustomer.getIsVerifiedEmail());
    }

    private void initView() {
        hidePasswordFields();
        hideHelpOption();
    }

    /**
     * A fresh customer is created even for a null bundle. Any exception in the block, such as a
     * failed provider cast, is only logged, and fields assigned before it keep their values.
     */
    private void setValues(Bundle parameters) {
        socialRegisterCustomer = new CustomerBody();
        if (parameters != null) {
            try {
                socialRegisterCustomer.setFirstName(parameters.getString(FIRSTNAME));
                socialRegisterCustomer.setLastName(parameters.getString(LASTNAME));
                socialRegisterCustomer.setEmail(parameters.getString(EMAIL, ""));
                // "Verified" here means only that the extras held a non-empty email.
                socialRegisterCustomer.setIsVerifiedEmail(!TextUtils.isEmpty(socialRegisterCustomer.getEmail()));
                mAccessToken = parameters.getString(ACCESSTOKEN, "");
                mSocialProvider = (ExternalAuthProviderType) parameters.get(SOCIALPROVIDER);
                mSocialPhotoUrl = parameters.getString(SOCIALUSERPHOTOURL, "");
                socialRegisterCustomer.setCultureName(parameters.getString(CULTURE_NAME, ""));
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Mutates and returns the same stored instance each time; the form's email overwrites the one
     * from the extras and also serves as the username.
     */
    private CustomerBody getSocialRegisterCustomer() {
        if (socialRegisterCustomer == null) socialRegisterCustomer = new CustomerBody();
        socialRegisterCustomer.setEmail(getEmail());
        socialRegisterCustomer.setUsername(getEmail());
        socialRegisterCustomer.setExternalAuthProvider(mSocialProvider);
        socialRegisterCustomer.setExternalAccessToken(mAccessToken);
        socialRegisterCustomer.setReferralCode(getReferralCode());
        socialRegisterCustomer.setMarketingChannelsOptIn(getChannelTypes());
        socialRegisterCustomer.setCustomerMatchBy(Utils.getCustomerMatchBy(this));
        // Runs after this method's own fields are set, using the culture from the current session.
        ContinueWithManager.fillCommonFields(socialRegisterCustomer, Utils.getCulture(getSession()));
        return socialRegisterCustomer;
    }

    @Override
    public void signUp() {
        // The progress bar stays visible until one of the three callback paths below hides it.
        showProgressBar();
        mIClarityApi.externalSignUp(mSocialProvider, mAccessToken, getSocialRegisterCustomer(), new IClarityApiListener<SignUpResponse>() {
            @Override
            public void success(SignUpResponse response) {
                // Runs only after registration succeeds, and exchanges the same provider token for
                // a local session.
                mIClarityApi.obtainLocalAccessToken(mSocialProvider, mAccessToken, new IClarityApiListener<Auth>() {
                    @Override
                    public void success(Auth auth) {
                        // The photo URL reaches the session only once the local token has been
                        // obtained.
                        getSession().setSocialPhotoUrl(mSocialPhotoUrl);
                        hideProgressBar();
                        // A false result means the flavour-specific step did not take over
                        // navigation, so the main screen is opened instead.
                        if (!PostRegistration.executeFlavourAction(SocialSignUpActivity.this)) {
                            ActivityPresenter.startMainActivity(SocialSignUpActivity.this);
                        }
                    }

                    @Override
                    public void failure(String code, String errorDetails) {
                        hideProgressBar();
                        Toast.makeText(SocialSignUpActivity.this, errorDetails, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void failure(String code, String errorDetails) {
                hideProgressBar();
                Toast.makeText(SocialSignUpActivity.this, errorDetails, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean validate() {
        // Only the email is checked, since password fields are hidden in initView.
        return validateEmail();
    }

    @Override
    public void showHelp() {
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super, returning to the provider
        // choice screen.
        ActivityPresenter.startContinueWithActivity(this);
    }

    @Override
    public String getActivityIdentifier() {
        // Reports the same identifier as the regular sign-up screen.
        return "SignUpActivity";
    }

}
