/*
 * Map place data read through getters. latitude and longitude are boxed Doubles, so a place may
 * lack a position, and callers should check for null before unboxing.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

import java.util.List;

/**
 * A place on the map, usually a store's (storeId holds that store's reference). In a cluster
 * answer an item stands for count places around its position.
 */
public class PointOfInterest {

    private long id;
    private String name;
    private String description;
    private String imageUrl;
    private String logoUrl;
    private String colour;
    private Double latitude;
    private Double longitude;
    private String storeId;
    private String storeEmail;
    private String storeTelephone;
    private Address pointAddress;
    /**
     * labels and links are returned as the stored lists themselves, and either may be null.
     */
    private List<String> labels;
    private List<AdvertLink> links;
    /**
     * A primitive int, so it reads 0, not null, when never set. Treat 0 and 1 alike when deciding
     * whether an item is a single place.
     */
    private int count;

    public long getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getImageUrl() { return imageUrl; }

    public String getLogoUrl() { return logoUrl; }

    public String getColour() { return colour; }

    public Double getLatitude() { return latitude; }

    public Double getLongitude() { return longitude; }

    public String getStoreId() { return storeId; }

    public String getStoreEmail() { return storeEmail; }

    public String getStoreTelephone() { return storeTelephone; }

    public Address getPointAddress() { return pointAddress; }

    public List<String> getLabels() { return labels; }

    public List<AdvertLink> getLinks() { return links; }

    public int getCount() { return count; }
}
