package javax.microedition.location;

/**
 * Stand-in for the JSR-179 Coordinates type (MicroEmulator from Maven Central has no location
 * API): latitude and longitude in degrees.
 */
public class Coordinates {
    private final double latitude;
    private final double longitude;

    /**
     * There is no range check here, whereas JSR-179 throws IllegalArgumentException for a latitude
     * outside -90 to 90 or a longitude outside [-180, 180).
     */
    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
