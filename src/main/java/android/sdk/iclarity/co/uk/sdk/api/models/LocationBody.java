package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * The member's location as the device last measured it.
 */
public class LocationBody {

    private double latitude;
    private double longitude;
    /**
     * Boxed so accuracy may be null; latitude and longitude are always present.
     */
    private Double accuracyMeters;

    public LocationBody(double latitude, double longitude, Double accuracyMeters) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyMeters = accuracyMeters;
    }
}
