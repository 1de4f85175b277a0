package android.sdk.iclarity.co.uk.sdk.notifications.campaign;

/**
 * Receives the campaigns whose display type is Custom, to show them the app's own way.
 */
public interface IClarityCampaignListener {

    /**
     * Called with the campaign's action and its text.
     */
    void onCustomEvent(String action, String text);
}
