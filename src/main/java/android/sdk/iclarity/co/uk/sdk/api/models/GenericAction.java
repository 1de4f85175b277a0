/*
 * Holds one reported member action. The constructor sets every value once, and only the action
 * code can be read back afterwards, because no other getter or setter exists.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;
import java.util.HashMap;

/**
 * Something the member did that the app reports (watching a video, completing an offer's step):
 * its code, and where, what and how much it concerned.
 */
public class GenericAction {

    private String customerReference;
    private String storeReference;
    /**
     * The boxed Long and Double fields let the retailer, the offer and the amount be left null.
     */
    private Long retailerId;
    private Long offerId;
    private String actionCode;
    private String description;
    private Date actionDate;
    private Double amount;
    private String itemReference;
    private String location;
    private HashMap<String, String> tags;

    /**
     * Assigns each argument directly, with no checks or copies, so later changes to the passed
     * tags map or date object show through in this action.
     */
    public GenericAction(String customerReference, String storeReference, Long retailerId, Long offerId, String actionCode,
                         String description, Date actionDate, Double amount, String itemReference, String location,
                         HashMap<String, String> tags) {
        this.customerReference = customerReference;
        this.storeReference = storeReference;
        this.retailerId = retailerId;
        this.offerId = offerId;
        this.actionCode = actionCode;
        this.description = description;
        this.actionDate = actionDate;
        this.amount = amount;
        this.itemReference = itemReference;
        this.location = location;
        this.tags = tags;
    }

    /**
     * GenericEventBody reads this to fill its eventCode, so a null action code gives a null event
     * code.
     */
    public String getActionCode() { return actionCode; }
}
