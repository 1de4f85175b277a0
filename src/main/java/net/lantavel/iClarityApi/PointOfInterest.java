package net.lantavel.iClarityApi;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A place on the map. In a clustered answer it may stand for several places (getCount above 1).
 * Two objects for the same place are equal.
 */
public class PointOfInterest {

    private final android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest mPoi;

    public PointOfInterest(android.sdk.iclarity.co.uk.sdk.api.models.PointOfInterest poi) {
        mPoi = poi;
    }

    public long getId() {
        return mPoi.getId();
    }

    public String getName() {
        return mPoi.getName();
    }

    public String getDescription() {
        return mPoi.getDescription();
    }

    public String getImageUrl() {
        return mPoi.getImageUrl();
    }

    public String getLogoUrl() {
        return mPoi.getLogoUrl();
    }

    /** The marker colour as "#RRGGBB", or null. */
    public String getColour() {
        return mPoi.getColour();
    }

    public Double getLatitude() {
        return mPoi.getLatitude();
    }

    public Double getLongitude() {
        return mPoi.getLongitude();
    }

    public LatLng getPosition() {
        // LatLng takes primitive doubles, so this throws when either coordinate is null. Check
        // them first.
        return new LatLng(getLatitude(), getLongitude());
    }

    /** The reference of the store at this place. */
    public String getStoreId() {
        return mPoi.getStoreId();
    }

    public String getStoreEmail() {
        return mPoi.getStoreEmail();
    }

    public String getStoreTelephone() {
        return mPoi.getStoreTelephone();
    }

    public Address getPointAddress() {
        return mPoi.getPointAddress() != null ? new Address(mPoi.getPointAddress()) : null;
    }

    /** The names of the place's labels. */
    public List<String> getLabels() {
        return mPoi.getLabels();
    }

    public ArrayList<AdvertLink> getLinks() {
        // A fresh list on each call. It is empty, never null, when the place has no links.
        ArrayList<AdvertLink> links = new ArrayList<>();
        if (mPoi.getLinks() != null) {
            for (android.sdk.iclarity.co.uk.sdk.api.models.AdvertLink link : mPoi.getLinks())
                links.add(new AdvertLink(link));
        }
        return links;
    }

    /** How many places this marker stands for: 1 for a single place. */
    public int getCount() {
        // Never below 1: an SDK count of 0 for a single place gives 1, and 5 stays 5.
        return Math.max(1, mPoi.getCount());
    }

    @Override
    public boolean equals(Object other) {
        // Only the id decides equality, so a newer object for the same place matches the old one
        // in sets and maps.
        return other instanceof PointOfInterest && ((PointOfInterest) other).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, which keeps the two consistent.
        return Long.hashCode(getId());
    }
}
