/*
 * Exposes the member's fields through getters only, and none of them changes any state.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * The signed-in member: card, points, referral code, and the customer profile behind them.
 */
public class LoyaltyMember {

    private String loyaltyCard;
    /**
     * pointBalance and hasPassword are boxed, so either can be null, and unboxing one without a
     * check throws NullPointerException.
     */
    private Double pointBalance;
    private String friendReferralCode;
    private String profileImageUrl;
    private Boolean hasPassword;
    private Customer customer;

    public String getLoyaltyCard() { return loyaltyCard; }

    public Double getPointBalance() { return pointBalance; }

    public String getFriendReferralCode() { return friendReferralCode; }

    public String getProfileImageUrl() { return profileImageUrl; }

    public Boolean getHasPassword() { return hasPassword; }

    public Customer getCustomer() { return customer; }
}
