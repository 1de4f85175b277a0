/*
 * Gathers what a customer create or update request can carry: credentials or an external
 * provider's token for sign-up, loyalty and referral options, and the profile fields. It is filled
 * either all at once through the 26-argument constructor or piece by piece through setters after
 * the empty constructor. Only some fields have setters, and fewer still have getters, so reading a
 * body back gives a partial view of what it sends.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The body of POST and PUT /api/customers. Null fields are not sent, so an update changes only
 * the fields it fills. Marketing channels go as their names (MarketingChannelType names).
 */
public class CustomerBody {

    private String username;
    private String password;
    private String email;
    /**
     * Together with externalAccessToken this forms the same kind of provider and token pair that
     * IClarity.obtainLocalAccessToken takes.
     */
    private ExternalAuthProviderType externalAuthProvider;
    private String externalAccessToken;
    /**
     * Boxed so it can stay null and be left out; the setter takes a primitive, so once it is
     * called a value is always sent, true or false.
     */
    private Boolean signUpForLoyaltyProgram;
    private String referralCode;
    private String customerMatchBy;
    /**
     * Boxed like signUpForLoyaltyProgram; getIsVerifiedEmail reads null as false.
     */
    private Boolean isVerifiedEmail;
    private String title;
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * Unlike Customer.getGender, getGender here returns null when no gender is set.
     */
    private Gender gender;
    /**
     * When written with ApiFactory's Gson, the date goes out in yyyy-MM-dd'T'HH:mm:ss form.
     */
    private Date dateOfBirth;
    private String homeTelephone;
    private String mobileTelephone;
    private String addressLine1;
    private String addressLine2;
    private String town;
    private String county;
    private String postcode;
    private String country;
    private String cultureName;
    /**
     * Plain channel names here, unlike Customer's MarketingChannel objects;
     * Customer.getMarketingChannelsOptInAsStrings produces this form.
     */
    private List<String> marketingChannelsOptIn;
    private Map<String, String> tags;

    /**
     * Every field starts null, so a body filled only through setters sends only what was set.
     */
    public CustomerBody() {
    }

    /**
     * Takes all 26 fields in declaration order; pass null for any field to leave it out. title,
     * middleName, homeTelephone, mobileTelephone, addressLine1, addressLine2, county, postcode and
     * tags have no setter, so this constructor is the only way to fill them.
     */
    public CustomerBody(String username, String password, String email, ExternalAuthProviderType externalAuthProvider,
                        String externalAccessToken, Boolean signUpForLoyaltyProgram, String referralCode,
                        String customerMatchBy, Boolean isVerifiedEmail, String title, String firstName,
                        String middleName, String lastName, Gender gender, Date dateOfBirth, String homeTelephone,
                        String mobileTelephone, String addressLine1, String addressLine2, String town, String county,
                        String postcode, String country, String cultureName, List<String> marketingChannelsOptIn,
                        Map<String, String> tags) {
        this.username = username;
        this.password = password;
        this.email = email;
        this.externalAuthProvider = externalAuthProvider;
        this.externalAccessToken = externalAccessToken;
        this.signUpForLoyaltyProgram = signUpForLoyaltyProgram;
        this.referralCode = referralCode;
        this.customerMatchBy = customerMatchBy;
        this.isVerifiedEmail = isVerifiedEmail;
        this.title = title;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.homeTelephone = homeTelephone;
        this.mobileTelephone = mobileTelephone;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.town = town;
        this.county = county;
        this.postcode = postcode;
        this.country = country;
        this.cultureName = cultureName;
        this.marketingChannelsOptIn = marketingChannelsOptIn;
        this.tags = tags;
    }

    public void setUsername(String username) { this.username = username; }

    public void setPassword(String password) { this.password = password; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public void setExternalAuthProvider(ExternalAuthProviderType externalAuthProvider) { this.externalAuthProvider = externalAuthProvider; }

    public void setExternalAccessToken(String externalAccessToken) { this.externalAccessToken = externalAccessToken; }

    /**
     * Autoboxes into the Boolean field, so calling it with false sends false rather than leaving
     * the field out.
     */
    public void setSignUpForLoyaltyProgram(boolean signUpForLoyaltyProgram) { this.signUpForLoyaltyProgram = signUpForLoyaltyProgram; }

    public void setReferralCode(String referralCode) { this.referralCode = referralCode; }

    public void setCustomerMatchBy(String customerMatchBy) { this.customerMatchBy = customerMatchBy; }

    /**
     * An unset flag reads as false, so a caller cannot tell "not set" from false through this
     * getter.
     */
    public boolean getIsVerifiedEmail() { return isVerifiedEmail != null && isVerifiedEmail; }

    public void setIsVerifiedEmail(boolean isVerifiedEmail) { this.isVerifiedEmail = isVerifiedEmail; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public Gender getGender() { return gender; }

    public void setGender(Gender gender) { this.gender = gender; }

    public Date getDateOfBirth() { return dateOfBirth; }

    public void setDateOfBirth(Date dateOfBirth) { this.dateOfBirth = dateOfBirth; }

    public String getTown() { return town; }

    public void setTown(String town) { this.town = town; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getCultureName() { return cultureName; }

    public void setCultureName(String cultureName) { this.cultureName = cultureName; }

    public void setMarketingChannelsOptIn(List<String> marketingChannelsOptIn) { this.marketingChannelsOptIn = marketingChannelsOptIn; }
}
