/*
 * Builds the intent for each screen, taking it from that activity's own getIntent factory or
 * making it directly, and starts it from the given context. Screens that replace the task go
 * through startClearingTask, the rest use a plain startActivity. Information pages share
 * InformationActivity, which is given the activity class that shows the content and two string
 * resources.
 */
package net.lantavel.utils.helper;

import android.content.Context;
import android.content.Intent;

import net.lantavel.Activities.ActiveRewardsActivity;
import net.lantavel.Activities.CheckoutActivity;
import net.lantavel.Activities.CmsPageActivity;
import net.lantavel.Activities.ContinueWithActivity;
import net.lantavel.Activities.DestinationPickerActivity;
import net.lantavel.Activities.HistoryRewardsActivity;
import net.lantavel.Activities.InformationActivity;
import net.lantavel.Activities.LoginActivity;
import net.lantavel.Activities.MainActivity;
import net.lantavel.Activities.MapActivity;
import net.lantavel.Activities.OfflineUsefulInfoActivity;
import net.lantavel.Activities.PaymentsActivity;
import net.lantavel.Activities.PlacesActivity;
import net.lantavel.Activities.ScannerActivity;
import net.lantavel.Activities.SettingsActivity;
import net.lantavel.Activities.SignUpActivity;
import net.lantavel.Activities.SplashScreenActivity;
import net.lantavel.R;

/**
 * One starter for each screen the app opens from elsewhere. The start, sign-in and main screens
 * replace the whole task, since their callers do not finish themselves and Back on them moves on
 * through these starters; the others open on top of the caller.
 */
public class ActivityPresenter {

    public static void startSplashScreenActivity(Context context) {
        startClearingTask(context, SplashScreenActivity.getIntent(context));
    }

    /**
     * SessionProvider.logout calls this after it has removed the stored credentials, so the user
     * lands in a fresh task with none of the signed-in screens left behind it.
     */
    public static void startContinueWithActivity(Context context) {
        startClearingTask(context, ContinueWithActivity.getIntent(context));
    }

    public static void startLoginActivity(Context context) {
        startClearingTask(context, new Intent(context, LoginActivity.class));
    }

    public static void startSignUpActivity(Context context) {
        startClearingTask(context, new Intent(context, SignUpActivity.class));
    }

    public static void startMainActivity(Context context) {
        startClearingTask(context, new Intent(context, MainActivity.class));
    }

    /**
     * No task flag is added from here on, so these starters expect an Activity as the context;
     * starting from an application context without FLAG_ACTIVITY_NEW_TASK is rejected by Android.
     */
    public static void startSettingsActivity(Context context) {
        context.startActivity(SettingsActivity.getIntent(context));
    }

    public static void startPaymentsActivity(Context context) {
        context.startActivity(PaymentsActivity.getIntent(context));
    }

    public static void startDestinationPickerActivity(Context context) {
        context.startActivity(new Intent(context, DestinationPickerActivity.class));
    }

    public static void startPlacesActivity(Context context) {
        context.startActivity(PlacesActivity.getIntent(context));
    }

    /**
     * CmsPageActivity is handed the useful_info_code page code as its second resource.
     */
    public static void startOnlineUsefulInfoActivity(Context context) {
        context.startActivity(InformationActivity.getIntent(context, CmsPageActivity.class,
                R.string.useful_info_title, R.string.useful_info_code));
    }

    /**
     * Shows the page that InformationLoader keeps, so it opens without a connection.
     */
    public static void startOfflineUsefulInfoActivity(Context context) {
        // Differs from the online starter only in the content class and in the second resource,
        // which here is information_title_param instead of a page code.
        context.startActivity(InformationActivity.getIntent(context, OfflineUsefulInfoActivity.class,
                R.string.useful_info_title, R.string.information_title_param));
    }

    public static void startCustomerAgreementActivity(Context context) {
        context.startActivity(InformationActivity.getIntent(context, CmsPageActivity.class,
                R.string.customer_agreement_title, R.string.customer_agreement_code));
    }

    public static void startActiveRewardsActivity(Context context) {
        context.startActivity(ActiveRewardsActivity.getIntent(context));
    }

    public static void startHistoryRewardsActivity(Context context) {
        context.startActivity(HistoryRewardsActivity.getIntent(context));
    }

    /**
     * The id is passed to MapActivity unchanged; the retailer starter below passes an id and a
     * name through MapActivity's other factory instead.
     */
    public static void startMapActivity(Context context, long poiId) {
        context.startActivity(MapActivity.getIntent(context, poiId));
    }

    public static void startMapActivityForRetailer(Context context, long retailerId, String retailerName) {
        context.startActivity(MapActivity.getIntentForRetailer(context, retailerId, retailerName));
    }

    public static void startCheckoutActivity(Context context, long offerId, int quantity, String rewardName, String storeName, String moneyText) {
        context.startActivity(CheckoutActivity.getIntent(context, offerId, quantity, rewardName, storeName, moneyText));
    }

    public static void startScannerActivity(Context context) {
        context.startActivity(ScannerActivity.getIntent(context));
    }

    /**
     * CLEAR_TASK takes effect only together with NEW_TASK; the pair finishes every activity in the
     * target task before the new one starts, so Back from it leaves the app instead of returning
     * to the caller.
     */
    private static void startClearingTask(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
