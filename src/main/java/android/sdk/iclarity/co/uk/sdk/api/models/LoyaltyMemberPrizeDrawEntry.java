package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;

/**
 * A prize draw the member entered, with how many entries they hold.
 */
public class LoyaltyMemberPrizeDrawEntry {

    private String name;
    private String description;
    private String imageUrl;
    private Date drawDate;
    /**
     * Primitive, so never null, unlike the Date and String fields here, which callers must check.
     */
    private int numberOfEntries;

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getImageUrl() { return imageUrl; }

    public Date getDrawDate() { return drawDate; }

    public int getNumberOfEntries() { return numberOfEntries; }
}
