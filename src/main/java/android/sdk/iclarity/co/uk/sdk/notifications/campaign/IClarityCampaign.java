package android.sdk.iclarity.co.uk.sdk.notifications.campaign;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to handle receipt and display of the notifications for
 * Campaigns.
 */

public class IClarityCampaign {

    /**
     * Listener handed Custom campaigns by generateCampaign; it is not null-checked there, so a
     * Custom intent with no listener throws NullPointerException.
     */
    public IClarityCampaignListener iClarityCampaignListener;
    private static final String CANCEL = "Cancel";
    private static final String OK = "Ok";

    /**
     * Constructor, for use when registering a class that is used to handle the
     * display of the message when using the Custom display type.
     * @param iClarityCampaignListener Listener for the Custom display type.
     */
    public IClarityCampaign(IClarityCampaignListener iClarityCampaignListener){
        this.iClarityCampaignListener = iClarityCampaignListener;
    }

    /**
     * Overload without a listener; a Custom display type is not routed from here anyway, because
     * only InAppText and InAppImage pass the check below.
     */
    public static void processNotificationOpenedIntent(Intent intent, Context context) {
        processNotificationOpenedIntent(intent, context, null);
    }

    /**
     * Method used to handle the intent that is received when opening the app from
     * a push notification.
     * @param intent    This is the intent.
     * @param context   This is the context of the activity.
     * @param iClarityCampaignListener Listener for the Custom display type.
     */
    public static void processNotificationOpenedIntent(Intent intent, Context context, IClarityCampaignListener iClarityCampaignListener) {
        Bundle bundle = intent.getExtras();
        if (bundle!= null) { // Check that the extras are present
            String strNotificationDisplayType = bundle.getString("NOTIFICATION_DISPLAY_TYPE");
            if (strNotificationDisplayType != null){
                // Matching ignores case here, but generateCampaign uses exact equals, so
                // "inapptext" passes this check and then shows nothing.
                if (strNotificationDisplayType.equalsIgnoreCase("InAppText") || strNotificationDisplayType.equalsIgnoreCase("InAppImage")) {
                    new IClarityCampaign(iClarityCampaignListener).generateCampaign(intent, context);
                }
            }
        }
    }

    /**
     * Shows the campaign carried by an opened-notification intent. Extras read:
     * NOTIFICATION_DISPLAY_TYPE, NOTIFICATION_ACTION and NOTIFICATION_TEXT. An empty or missing
     * display type does nothing.
     */
    public void generateCampaign(Intent intent, final Context context) {
        if (!TextUtils.isEmpty(intent.getStringExtra("NOTIFICATION_DISPLAY_TYPE"))) {
            if (intent.getStringExtra("NOTIFICATION_DISPLAY_TYPE").equals("InAppText")) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                final String url = intent.getStringExtra("NOTIFICATION_ACTION");
                Pattern p = Patterns.WEB_URL;
                // Patterns.WEB_URL matcher on the action; a missing NOTIFICATION_ACTION is matched
                // as empty text, which the empty check below turns away.
                Matcher m = p.matcher(url != null ? url : "");
                alertDialog.setMessage(intent.getStringExtra("NOTIFICATION_TEXT"))
                        .setCancelable(true)
                        .setNegativeButton(CANCEL,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // The Ok button is only added for a non-empty action that fully matches WEB_URL;
                // otherwise the dialog offers Cancel alone.
                if (!TextUtils.isEmpty(url) && m.matches()) {
                    // Ok is offered only when some app can open the ACTION_VIEW intent built on click.
                    if (new Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(context.getPackageManager()) != null) {
                        alertDialog.setPositiveButton(OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(intent);
                                }
                            });
                    }
                }

                final AlertDialog alert = alertDialog.create();
                alert.show();

            } else if (intent.getStringExtra("NOTIFICATION_DISPLAY_TYPE").equals("InAppImage")) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                WebView webView = new WebView(context);
                // Screen width in pixels goes into the viewport meta, so the page lays out at
                // device width; for example 1080 gives "width=1080".
                int width = context.getResources().getDisplayMetrics().widthPixels;
                String data = "<html>" + "<head><title></title>"
                        + "<meta name=\"viewport\"\"content=\"width=" + width + "\" />"
                        + "</head><body><center>" + "<img width=100% src=\"" + TextUtils.htmlEncode(String.valueOf(intent.getStringExtra("NOTIFICATION_ACTION"))) + "\" />"
                        + "<span>" + TextUtils.htmlEncode(String.valueOf(intent.getStringExtra("NOTIFICATION_TEXT"))) + "</span>"
                        + "</center></body></html>";
                // The page goes in base64, so characters such as '#' or '%' in it are not read as
                // URL syntax by the data URL loadData builds.
                webView.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.setWebViewClient(new WebViewClient());
                alertDialog.setView(webView);
                alertDialog.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else if (intent.getStringExtra("NOTIFICATION_DISPLAY_TYPE").equals("Custom")) {
                // Custom type hands the action and text straight to the listener with no dialog.
                iClarityCampaignListener.onCustomEvent(intent.getStringExtra("NOTIFICATION_ACTION"),
                        intent.getStringExtra("NOTIFICATION_TEXT"));
            }
        }
    }

    /**
     * Method used to handle the receipt of the remote messages. This determines the style of
     * message that is desired for processing.
     * @param context               Context of the activity.
     * @param notificationActivity  The activity that is opened when the notification is tapped.
     * @param broadcastReceiver     The broadcast receiver that will handle dismiss actions, may be null.
     * @param remoteMessage         The message to display.
     */
    public static void receiveNotification(Context context, Class notificationActivity,
                                          Class broadcastReceiver, RemoteMessage remoteMessage){
        // Messages without a "displayType" key are ignored entirely; an unknown display type value
        // is also dropped by the chain below.
        if (remoteMessage.getData().containsKey("displayType")){ // Only handle messages carrying a display type
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("text");
            String action = remoteMessage.getData().get("action");
            String code = remoteMessage.getData().get("campaignActivityCode");
            String displayType = remoteMessage.getData().get("displayType");

            if (displayType.equals("InAppText")) {
                IClarityReceiveMessages.sendNotificationTextInApp(context, notificationActivity, broadcastReceiver, title, message, action, code);
            } else if (displayType.equals("InAppImage")) {
                IClarityReceiveMessages.sendNotificationImageInApp(context, notificationActivity, broadcastReceiver, title, message, action, code);
            } else if (displayType.equals("NotificationBar")) {
                IClarityReceiveMessages.sendNotification(context, broadcastReceiver, title, message, action, code);
            } else if (displayType.equals("Custom")){
                IClarityReceiveMessages.sendNotificationCustom(context, notificationActivity, broadcastReceiver, title, message, action, code);
            }
        }
    }
}
