/*
 * Runs the checkout of one offer in two server calls. When the screen opens, loadPaymentMethods
 * fills a radio group. startPayment then sends the offer id, the quantity and the chosen method's
 * code, and overlays a PaymentFragment with the page the server returns. The pay button is the
 * gate between the two steps: it stays disabled until at least one method is loaded, and is
 * disabled again while a payment request is out. Both steps share mMethods, because each radio
 * button's tag is its index in that list.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.sdk.iclarity.co.uk.sdk.api.models.InitiatePaymentBody;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.lantavel.R;
import net.lantavel.fragments.payments.PaymentFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.PaymentMethod;
import net.lantavel.iClarityApi.PaymentResponse;
import net.lantavel.utils.Utils;

/**
 * The checkout step of buying an offer: shows what is bought and the payment methods the server
 * offers; "pay" starts the payment with the chosen method and opens the payment page the server
 * answers with. The page returns through the app-scheme back-link to CheckoutComplete.
 */
public class CheckoutActivity extends BaseActivity {
    /**
     * The extra keys: getIntent writes them, and onCreate and startPayment read them back from the
     * same intent.
     */
    private static final String EXTRA_OFFER_ID = "offer_id";
    private static final String EXTRA_QUANTITY = "quantity";
    private static final String EXTRA_REWARD_NAME = "reward_name";
    private static final String EXTRA_STORE_NAME = "store_name";
    private static final String EXTRA_MONEY_TEXT = "money_text";

    private Button mPayButton;
    private ProgressBar mProgress;
    private RadioGroup mPaymentMethodGroup;
    private List<PaymentMethod> mMethods;

    public static Intent getIntent(Context context, long offerId, int quantity, String rewardName, String storeName, String moneyText) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra(EXTRA_OFFER_ID, offerId);
        intent.putExtra(EXTRA_QUANTITY, quantity);
        intent.putExtra(EXTRA_REWARD_NAME, rewardName);
        intent.putExtra(EXTRA_STORE_NAME, storeName);
        intent.putExtra(EXTRA_MONEY_TEXT, moneyText);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.checkout_reward_name)).setText(intent.getStringExtra(EXTRA_REWARD_NAME));
        ((TextView) findViewById(R.id.checkout_store_name)).setText(intent.getStringExtra(EXTRA_STORE_NAME));
        ((TextView) findViewById(R.id.checkout_quantity)).setText(getString(R.string.checkout_quantity, intent.getIntExtra(EXTRA_QUANTITY, 1)));
        ((TextView) findViewById(R.id.checkout_money)).setText(intent.getStringExtra(EXTRA_MONEY_TEXT));

        mProgress = findViewById(R.id.checkout_progress);
        mPaymentMethodGroup = findViewById(R.id.checkout_payment_methods);
        mPayButton = findViewById(R.id.checkout_pay);
        // Pay stays disabled until loadPaymentMethods has at least one method to offer.
        mPayButton.setEnabled(false);
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment();
            }
        });

        finishOnClick(R.id.buttonBack);

        loadPaymentMethods();
    }

    /**
     * One choice per method, the first one chosen; paying is possible once they are there.
     */
    private void loadPaymentMethods() {
        mProgress.setVisibility(View.VISIBLE);
        IClarityApiClient.getInstanceForApplication(this).getPaymentMethods(new IClarityApiListener<List<PaymentMethod>>() {
            @Override
            public void success(List<PaymentMethod> paymentMethods) {
                // The answer can arrive after the screen is gone; in that case none of its views
                // are touched.
                if (Utils.isActivityDestroyed(CheckoutActivity.this)) {
                    return;
                }
                mProgress.setVisibility(View.GONE);
                mMethods = paymentMethods;
                for (int i = 0; i < paymentMethods.size(); i++) {
                    RadioButton button = new RadioButton(CheckoutActivity.this);
                    // A generated id lets the group check the button by id. The tag holds the
                    // index into mMethods, so the third method gets tag 2.
                    button.setId(View.generateViewId());
                    button.setTag(i);
                    button.setText(paymentMethods.get(i).getName());
                    mPaymentMethodGroup.addView(button);
                    // The first method is checked up front, so a checked button exists whenever
                    // pay is enabled.
                    if (i == 0) {
                        mPaymentMethodGroup.check(button.getId());
                    }
                }
                // An empty list leaves pay disabled.
                mPayButton.setEnabled(!paymentMethods.isEmpty());
            }

            @Override
            public void failure(String errorCode, String errorMessage) {
                if (Utils.isActivityDestroyed(CheckoutActivity.this)) {
                    return;
                }
                // After a failed load, pay keeps the disabled state set in onCreate.
                mProgress.setVisibility(View.GONE);
                Toast.makeText(CheckoutActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startPayment() {
        // Pay is disabled at once so a second tap can't start a second payment; the failure branch
        // enables it again.
        mPayButton.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);

        // The checked button's tag is its index into mMethods. This depends on a method being
        // checked, which a successful load with a non-empty list ensures before pay is enabled.
        int chosen = (Integer) findViewById(mPaymentMethodGroup.getCheckedRadioButtonId()).getTag();
        // The offer id falls back to 0 and the quantity to 1 if their extras are missing.
        InitiatePaymentBody body = new InitiatePaymentBody(getIntent().getLongExtra(EXTRA_OFFER_ID, 0),
                getIntent().getIntExtra(EXTRA_QUANTITY, 1), mMethods.get(chosen).getCode());

        IClarityApiClient.getInstanceForApplication(this).initiatePayment(body, new IClarityApiListener<PaymentResponse>() {
            @Override
            public void success(PaymentResponse paymentResponse) {
                if (Utils.isActivityDestroyed(CheckoutActivity.this)) {
                    return;
                }
                mProgress.setVisibility(View.GONE);
                String language = IClarityAppSettings.getInstance().getLanguageCulture();
                // PaymentFragment gets empty strings rather than null for a missing body or
                // language.
                String paymentBody = paymentResponse.getBody() != null ? paymentResponse.getBody() : "";
                // commitAllowingStateLoss lets the fragment be added even if the state was already
                // saved when the answer came; commit would throw IllegalStateException in that
                // case.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.checkout_container, PaymentFragment.newInstance(paymentResponse.getUrl(),
                                language != null ? language : "", paymentBody))
                        .commitAllowingStateLoss();
            }

            @Override
            public void failure(String errorCode, String errorMessage) {
                if (Utils.isActivityDestroyed(CheckoutActivity.this)) {
                    return;
                }
                mProgress.setVisibility(View.GONE);
                // Pay is enabled again so the user can try the same or another method.
                mPayButton.setEnabled(true);
                Toast.makeText(CheckoutActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
