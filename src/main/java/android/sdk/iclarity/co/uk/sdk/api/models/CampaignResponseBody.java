/*
 * Carries a member's reaction to a campaign activity. The constructor sets all four fields and
 * there are no setters, so a body cannot change once built; storeReference and location also have
 * no getters.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * The member's response (for example "Seen") to a campaign activity.
 */
public class CampaignResponseBody {

    private String campaignActivityCode;
    private String storeReference;
    private String response;
    private String location;

    public CampaignResponseBody(String campaignActivityCode, String storeReference, String response, String location) {
        this.campaignActivityCode = campaignActivityCode;
        this.storeReference = storeReference;
        this.response = response;
        this.location = location;
    }

    public String getCampaignActivityCode() { return campaignActivityCode; }

    public String getResponse() { return response; }
}
