/*
 * Supplies the account-creation steps for a sign-up screen whose fields, progress bar and session
 * come from BaseSignUpActivity. signUp builds a customer from the entered values, registers it
 * through the IClarity client and, once registration succeeds, signs in with the same email and
 * password. After sign-in a flavour-specific action may take over; otherwise the main screen
 * opens. Any failure hides the progress bar and shows the returned message.
 */
package net.lantavel.Activities;

import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.Auth;
import android.sdk.iclarity.co.uk.sdk.api.models.CustomerBody;
import android.widget.Toast;

import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.SignUpResponse;
import net.lantavel.intro.Intro;
import net.lantavel.intro.IntroPresenter;
import net.lantavel.utils.Utils;
import net.lantavel.utils.flavor.PostRegistration;
import net.lantavel.utils.helper.ActivityPresenter;

public class SignUpActivity extends BaseSignUpActivity {

    private static final String TAG = "SignUpActivity";

    private IClarityApiClient iclarityApi;
    private IntroPresenter mIntroPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iclarityApi = IClarityApiClient.getInstanceForApplication(getApplicationContext());

        mIntroPresenter = new IntroPresenter(this);
    }

    /**
     * The email is used as both email and username; the loyalty program is always set to true,
     * while culture and customer matching come from the session and Utils.
     */
    private CustomerBody getRegisterCustomer() {
        CustomerBody customer = new CustomerBody();

        customer.setEmail(getEmail());
        customer.setUsername(getEmail());
        customer.setPassword(getPassword());
        customer.setReferralCode(getReferralCode());
        customer.setSignUpForLoyaltyProgram(true);
        customer.setCultureName(Utils.getCulture(getSession()));
        customer.setMarketingChannelsOptIn(getChannelTypes());
        customer.setCustomerMatchBy(Utils.getCustomerMatchBy(this));

        return customer;
    }

    @Override
    public void signUp() {
        showProgressBar();
        // The customer is built once here, before the request, from the values entered at that
        // moment.
        final CustomerBody customer = getRegisterCustomer();
        this.iclarityApi.signUp(customer, new IClarityApiListener<SignUpResponse>() {
            @Override
            public void success(SignUpResponse response) {
                // Sign-in reuses the entered email and password, so a successful registration
                // leads straight to a signed-in session.
                iclarityApi.signIn(getEmail(), getPassword(),  new IClarityApiListener<Auth>() {
                    @Override
                    public void success(Auth response) {
                        hideProgressBar();
                        // When the flavour action reports true it has handled navigation, and the
                        // main screen is not opened.
                        if (PostRegistration.executeFlavourAction(SignUpActivity.this)) return;
                        ActivityPresenter.startMainActivity(SignUpActivity.this);
                    }

                    @Override
                    public void failure(String code, String message) {
                        // If sign-in fails after registration succeeded, the account exists but
                        // the user stays on this screen with the error message.
                        hideProgressBar();
                        Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void failure(String code, String message) {
                hideProgressBar();
                Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean validate() {
        // Checks run in order and stop at the first failure, so password matching is only checked
        // for a valid email and password.
        return validateEmail() && validatePassword() && isPasswordMatching();
    }

    @Override
    public void showHelp() {
        mIntroPresenter.show(getFragmentManager(), Intro.REGISTER_INTRO);
    }

    @Override
    public void onBackPressed() {
        // Back opens the login screen instead of finishing this activity.
        ActivityPresenter.startLoginActivity(SignUpActivity.this);
    }

    @Override
    public String getActivityIdentifier() {
        // The TAG constant is returned as this screen's identifier.
        return TAG;
    }

}
