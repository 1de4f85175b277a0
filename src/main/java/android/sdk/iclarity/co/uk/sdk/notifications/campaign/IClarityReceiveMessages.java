/*
 * Posts a system notification for each campaign message, with one send method per display type.
 * Each method first creates the shared channel, then builds an intent that carries the message as
 * NOTIFICATION_* extras, wraps it in a PendingIntent, and passes that to createNotificationBuilder
 * as the tap action. The in-app and Custom variants open the given activity class, whose extras
 * IClarityCampaign.generateCampaign later reads; the notification-bar variant opens the action URI
 * directly. When a broadcast receiver class is given, a second broadcast PendingIntent becomes the
 * delete intent, fired when the user dismisses the notification. Icon, colour, sound and vibration
 * come from IClarity.notificationConfig, which must be set before any send.
 */
package android.sdk.iclarity.co.uk.sdk.notifications.campaign;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.sdk.iclarity.co.uk.sdk.IClarity;
import android.util.Log;

import androidx.core.app.NotificationCompat;

class IClarityReceiveMessages {

    /**
     * The builder is given this same id, so posted notifications land in the channel created here;
     * changing it moves them to a new channel.
     */
    private static final String INITIAL_CHANNEL_ID = "information";
    private static final String INITIAL_CHANNEL_NAME = "Information";
    private static final String INITIAL_CHANNEL_DESCRIPTION = "";

    /**
     * Method used to create the Notification Channel required by Android versions 8.0 and above.
     * @param context Application context.
     */
    public static void createNotificationChannel(Context context){
        // Notification channels exist only from API 26 (O). Below that, the builder ignores the
        // channel id and uses its own sound and vibration settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // Create the NotificationChannel
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(IClarityReceiveMessages.INITIAL_CHANNEL_ID, IClarityReceiveMessages.INITIAL_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(IClarityReceiveMessages.INITIAL_CHANNEL_DESCRIPTION);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        // The channel is recreated on every send, but for an existing id that call only updates
        // name and description. Vibration therefore keeps whatever the config said when the
        // channel was first made.
        if (IClarity.notificationConfig.enableVibration()) {
            mChannel.enableVibration(true);
            // The first value is the delay before vibrating, then on and off durations in
            // milliseconds alternate: wait 100, buzz 200, pause 300, and so on.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * The tap opens notificationActivity with display type InAppText, which
     * processNotificationOpenedIntent passes on to generateCampaign to show a text dialog.
     */
    public static void sendNotificationTextInApp(Context context, Class notificationActivity, Class broadcastReceiver, String title, String message, String action, String code) {
        createNotificationChannel(context);
        Intent intent = new Intent(context, notificationActivity);
        intent.putExtra("NOTIFICATION_DISPLAY_TYPE", "InAppText");
        intent.putExtra("NOTIFICATION_TITLE", title);
        intent.putExtra("NOTIFICATION_TEXT", message);
        intent.putExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE", code);
        intent.putExtra("NOTIFICATION_ACTION", action);
        // If the activity is already in the task, the activities above it are finished and this
        // intent is delivered to it, rather than a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the clock because extras do not make PendingIntents
        // distinct. A fixed code would merge the PendingIntents of separate messages. The int cast
        // keeps only the low 32 bits, so 5,000,000,000 ms becomes 705,032,704.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context, title, message, pendingIntent);

        // If a broadcast receiver has been provided
        if (broadcastReceiver != null) {
            // Set notification dismiss action
            Intent dismissIntent = new Intent(context, broadcastReceiver);
            // Mirrors the tap extras and adds NOTIFICATION_DISPLAY_DISMISS, so the receiver can
            // tell a dismissal apart and knows which campaign code it was.
            dismissIntent.putExtra("NOTIFICATION_DISPLAY_TYPE", "InAppText");
            dismissIntent.putExtra("NOTIFICATION_TITLE", title);
            dismissIntent.putExtra("NOTIFICATION_TEXT", message);
            dismissIntent.putExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE", code);
            dismissIntent.putExtra("NOTIFICATION_ACTION", action);
            dismissIntent.putExtra("NOTIFICATION_DISPLAY_DISMISS", "Dismiss");

            // The clock is read again here, so this request code may differ from the tap intent's
            // one by a few milliseconds.
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDeleteIntent(dismissPendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is also time based, so each message adds a new notification. Two sends in the
        // same millisecond would share an id, and the later one would replace the earlier.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * Same flow as the text variant, except the display type is InAppImage, which generateCampaign
     * shows as an image dialog.
     */
    public static void sendNotificationImageInApp(Context context, Class notificationActivity, Class broadcastReceiver, String title, String message, String action, String code){
        createNotificationChannel(context);
        Intent intent = new Intent(context, notificationActivity);
        intent.putExtra("NOTIFICATION_DISPLAY_TYPE", "InAppImage");
        intent.putExtra("NOTIFICATION_TITLE", title);
        intent.putExtra("NOTIFICATION_TEXT", message);
        intent.putExtra("NOTIFICATION_ACTION", action);
        intent.putExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE", code);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, whereas the text variant uses
        // FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context, title, message, pendingIntent);

        // If a broadcast receiver has been provided
        if (broadcastReceiver != null) {
            // Set notification dismiss action
            Intent dismissIntent = new Intent(context, broadcastReceiver);
            dismissIntent.putExtra("NOTIFICATION_DISPLAY_TYPE", "InAppImage");
            dismissIntent.putExtra("NOTIFICATION_TITLE", title);
            dismissIntent.putExtra("NOTIFICATION_TEXT", message);
            dismissIntent.putExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE", code);
            dismissIntent.putExtra("NOTIFICATION_ACTION", action);
            dismissIntent.putExtra("NOTIFICATION_DISPLAY_DISMISS", "Dismiss");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), dismissIntent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setDeleteIntent(dismissPendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * The opened activity receives the display type Custom, which generateCampaign routes to the
     * listener's onCustomEvent with the action and the text.
     */
    public static void sendNotificationCustom(Context context, Class notificationActivity, Class broadcastReceiver,
                                              String title, String message, String action, String code){
        createNotificationChannel(context);
        Intent intent = new Intent(context, notificationActivity);
        intent.putExtra("NOTIFICATION_DISPLAY_TYPE", "Custom");
        intent.putExtra("NOTIFICATION_TITLE", title);
        intent.putExtra("NOTIFICATION_TEXT", message);
        intent.putExtra("NOTIFICATION_ACTION", action);
        intent.putExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE", code);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context, title, message, pendingIntent);

        // If a broadcast receiver has been provided
        if (broadcastReceiver != null) {
            // Set notification dismiss action
            Intent dismissIntent = new Intent(context, broadcastReceiver);
            dismissIntent.putExtra("NOTIFICATION_DISPLAY_TYPE", "Custom");
            dismissIntent.putExtra("NOTIFICATION_TITLE", title);
            dismissIntent.putExtra("NOTIFICATION_TEXT", message);
            dismissIntent.putExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE", code);
            dismissIntent.putExtra("NOTIFICATION_ACTION", action);
            dismissIntent.putExtra("NOTIFICATION_DISPLAY_DISMISS", "Dismiss");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), dismissIntent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setDeleteIntent(dismissPendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * No activity class is taken: a tap fires ACTION_VIEW on the action URI, so whichever app
     * handles that URI opens. Uri.parse throws on null, so action must be non-null.
     */
    public static void sendNotification(Context context, Class broadcastReceiver, String title, String message, String action, String code){
        createNotificationChannel(context);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTIFICATION_DISPLAY_TYPE", "NotificationBar");
        intent.putExtra("NOTIFICATION_ACTION", action);
        intent.putExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE", code);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(context, title, message, pendingIntent);

        // If a broadcast receiver has been provided to handle dismissal
        if (broadcastReceiver != null) {
            // Set notification dismiss action
            Intent dismissIntent = new Intent(context, broadcastReceiver);
            // The dismiss type here is Notification, not NotificationBar, and no
            // NOTIFICATION_ACTION extra is added; receivers that match on type must expect this
            // value.
            dismissIntent.putExtra("NOTIFICATION_DISPLAY_TYPE", "Notification");
            dismissIntent.putExtra("NOTIFICATION_TITLE", title);
            dismissIntent.putExtra("NOTIFICATION_TEXT", message);
            dismissIntent.putExtra("NOTIFICATION_CAMPAIGNACTIVITY_CODE", code);
            dismissIntent.putExtra("NOTIFICATION_DISPLAY_DISMISS", "Dismiss");

            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), dismissIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDeleteIntent(dismissPendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }

    /**
     * Method used to create the notification builder as the notifications are likely to share common
     * tasks.
     * @param context Application context.
     * @param title Title of the notification.
     * @param message Message to display.
     * @param pendingIntent Intent that handles the launch of the activity when the notification is clicked.
     * @return Notification builder object.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context, String title, String message,
                                                                        PendingIntent pendingIntent) {
        // Logs the icon resource id under tag NotIcon each time a notification is built.
        Log.i("NotIcon", "" + IClarity.notificationConfig.getImageResId());
        // Callers must create the channel first, because on API 26 and above a notification posted
        // to a missing channel is not shown. setAutoCancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, INITIAL_CHANNEL_ID)
                .setSmallIcon(IClarity.notificationConfig.getImageResId())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // A colour is applied only when the config returns one; with null, the system default
        // accent is kept.
        if(IClarity.notificationConfig.getImageColor() != null){
            notificationBuilder.setColor(IClarity.notificationConfig.getImageColor());
        }

        // These builder sound and vibration settings take effect only below API 26; from O onward,
        // the channel's own settings govern.
        if (IClarity.notificationConfig.enableSound()) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        if (IClarity.notificationConfig.enableVibration()) {
            notificationBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }

        return notificationBuilder;
    }
}
