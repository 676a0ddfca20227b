package javax.microedition.location;

/**
 * Stand-in for the JSR-179 LocationException (MicroEmulator from Maven Central has no location
 * API).
 */
public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
