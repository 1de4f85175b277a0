package net.lantavel.iClarityApi;

/**
 * The answer to a reported action: whether the server tied it to the member's location.
 */
public class GenericActionResponse {

    /**
     * Boxed, so it may be null. Check it before unboxing.
     */
    private final Boolean mIsRelatedToLocation;

    public GenericActionResponse(Boolean isRelatedToLocation) {
        mIsRelatedToLocation = isRelatedToLocation;
    }

    public Boolean getIsRelatedToLocation() {
        return mIsRelatedToLocation;
    }
}
