package net.lantavel.fcm;

import android.sdk.iclarity.co.uk.sdk.notifications.campaign.IClarityCampaign;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.lantavel.Activities.MainActivity;
import net.lantavel.iClarityApi.IClarityApiClient;

/**
 * Receives push messages and token changes. Each message becomes a campaign notification that
 * opens MainActivity; each new token is sent to the server.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every message goes to the campaign library whatever its payload; a tap on the
        // notification it builds opens MainActivity.
        IClarityCampaign.receiveNotification(this, MainActivity.class, null, remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        // No listener is passed, so nothing here learns whether the server took the new token or
        // retries it.
        IClarityApiClient.getInstanceForApplication(getApplicationContext()).storeFcmRegistration(token, null);
    }
}
