package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * A store, known to the API by its reference; where it is comes from its point of interest.
 */
public class Store {

    private String reference;
    private String name;
    private String description;
    private String telephone;
    private String email;
    private Address address;
    private PointOfInterest pointOfInterest;

    /**
     * Getters only: nothing in this class changes a Store once it is built.
     */
    public String getReference() { return reference; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getTelephone() { return telephone; }

    public String getEmail() { return email; }

    public Address getAddress() { return address; }

    public PointOfInterest getPointOfInterest() { return pointOfInterest; }
}
