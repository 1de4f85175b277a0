package android.sdk.iclarity.co.uk.sdk.api.models;

/**
 * A latitude and longitude; toString gives the "lat,lng" form the API's location parameter takes.
 */
public class Location {

    private final double latitude;
    private final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    @Override
    public String toString() {
        // Plain double text: (51.5, -0.12) gives "51.5,-0.12", and whole degrees keep ".0", as in
        // "51.0,0.0".
        return latitude + "," + longitude;
    }
}
