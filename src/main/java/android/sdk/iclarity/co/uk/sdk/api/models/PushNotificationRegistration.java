package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * A device's push registration: the push service ("FCM") and the id it gave the device.
 */
public class PushNotificationRegistration {

    /**
     * type names the push service, such as "FCM"; neither field has a getter.
     */
    private String type;
    private String registrationId;

    public PushNotificationRegistration(String type, String registrationId) {
        this.type = type;
        this.registrationId = registrationId;
    }
}
