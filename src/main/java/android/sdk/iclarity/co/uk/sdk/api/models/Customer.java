/*
 * Holds a customer profile as the API returns it and lets an app edit most of it through setters,
 * though email has only a getter. Marketing opt-ins are kept as MarketingChannel objects. Two
 * helpers reduce them to channel names, either to test one MarketingChannelType or to hand the
 * names on as strings.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A customer's profile as the API returns it. A customer whose gender is not known reads as
 * Gender.Unknown.
 */
public class Customer {

    private String email;
    private String firstName;
    private String lastName;
    private Gender gender;
    private Date dateOfBirth;
    private String mobileTelephone;
    private String town;
    private String country;
    private List<MarketingChannel> marketingChannelsOptIn;
    private Map<String, String> tags;

    public String getEmail() { return email; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public Gender getGender() { return gender != null ? gender : Gender.Unknown; }

    public void setGender(Gender gender) { this.gender = gender; }

    public Date getDateOfBirth() { return dateOfBirth; }

    public void setDateOfBirth(Date dateOfBirth) { this.dateOfBirth = dateOfBirth; }

    public String getMobileTelephone() { return mobileTelephone; }

    public void setMobileTelephone(String mobileTelephone) { this.mobileTelephone = mobileTelephone; }

    public String getTown() { return town; }

    public void setTown(String town) { this.town = town; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public List<MarketingChannel> getMarketingChannelsOptIn() { return marketingChannelsOptIn; }

    public void setMarketingChannelsOptIn(List<MarketingChannel> marketingChannelsOptIn) { this.marketingChannelsOptIn = marketingChannelsOptIn; }

    public Map<String, String> getTags() { return tags; }

    public void setTags(Map<String, String> tags) { this.tags = tags; }

    /**
     * Compares type.name() with each channel's getName(), so a match must be exact and
     * case-sensitive: a channel named X matches only the constant X. The null check comes first
     * because the helper returns null for a missing list, and calling contains on that would
     * throw.
     */
    public boolean MarketingChannelsContains(MarketingChannelType type) {
        return marketingChannelsOptIn != null && getMarketingChannelsOptInAsStrings().contains(type.name());
    }

    /**
     * The channel names, the form CustomerBody sends; null when the channels are not set.
     */
    public List<String> getMarketingChannelsOptInAsStrings() {
        // Returns null rather than an empty list, so a missing list stays apart from an empty one;
        // a CustomerBody given this null leaves the channels out of the request.
        if (marketingChannelsOptIn == null)
            return null;
        // A new list on every call, so changing it does not change the customer's channels.
        List<String> names = new ArrayList<>();
        for (MarketingChannel channel : marketingChannelsOptIn)
            names.add(channel.getName());
        return names;
    }
}
