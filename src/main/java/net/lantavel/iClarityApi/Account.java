/*
 * Wraps the SDK's loyalty member so screens can read the member's name, email, card, points,
 * referral code and picture, and can pass the account between screens as JSON through a Parcel.
 * Profile fields come from the member's customer record. When that record is missing, they are
 * read from a freshly built Customer. toCustomer copies the profile onto a customer that the
 * caller supplies.
 */
package net.lantavel.iClarityApi;

import android.os.Parcel;
import android.sdk.iclarity.co.uk.sdk.api.models.Customer;
import android.sdk.iclarity.co.uk.sdk.api.models.LoyaltyMember;

/**
 * The signed-in member's account: card, points, referral code and profile.
 */
public class Account extends ParcelableModel<LoyaltyMember> {

    /**
     * Parses the JSON string that writeToParcel wrote back into a LoyaltyMember.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(read(in, LoyaltyMember.class));
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public Account() {
        this(new LoyaltyMember());
    }

    public Account(LoyaltyMember loyaltyMember) {
        super(loyaltyMember);
    }

    /**
     * Returns a new Customer when the record is missing, so the profile getters do not fail.
     * Changes made to that object are not kept, because it is never stored in the member.
     */
    private Customer customer() {
        return mModel.getCustomer() != null ? mModel.getCustomer() : new Customer();
    }

    public String getFirstName() {
        return customer().getFirstName();
    }

    public String getLastName() {
        return customer().getLastName();
    }

    public String getEmail() {
        return customer().getEmail();
    }

    public String getLoyaltyCard() {
        return mModel.getLoyaltyCard();
    }

    public Double getPointBalance() {
        return mModel.getPointBalance();
    }

    public String getProfileImageUrl() {
        return mModel.getProfileImageUrl();
    }

    public Boolean getHasPassword() {
        return mModel.getHasPassword();
    }

    public String getFriendReferralCode() {
        return mModel.getFriendReferralCode();
    }

    /**
     * Fills the given customer with this account's profile and returns it.
     */
    public Customer toCustomer(Customer customer) {
        // Only these nine fields are copied. Email and anything else already on the passed
        // customer stay as they were.
        Customer profile = customer();
        customer.setFirstName(profile.getFirstName());
        customer.setLastName(profile.getLastName());
        customer.setGender(profile.getGender());
        customer.setDateOfBirth(profile.getDateOfBirth());
        customer.setMobileTelephone(profile.getMobileTelephone());
        customer.setTown(profile.getTown());
        customer.setCountry(profile.getCountry());
        customer.setMarketingChannelsOptIn(profile.getMarketingChannelsOptIn());
        customer.setTags(profile.getTags());
        return customer;
    }
}
