/*
 * Holds one nullable Boolean, isRelatedToLocation, and has no setter or constructor.
 */
package android.sdk.iclarity.co.uk.sdk.api.models;

public class GenericEventItem {

    private Boolean isRelatedToLocation;

    public Boolean getIsRelatedToLocation() { return isRelatedToLocation; }
}
