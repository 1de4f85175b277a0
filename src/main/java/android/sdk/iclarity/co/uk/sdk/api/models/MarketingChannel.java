package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * A marketing channel the customer agreed to; id and name are those of a MarketingChannelType.
 */
public class MarketingChannel {

    private int id;
    private String name;
    private String description;

    /**
     * Pass a MarketingChannelType's ordinal and name: Mobile gives id 1 and name "Mobile".
     */
    public MarketingChannel(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getName() { return name; }
}
