package javax.microedition.location;

/**
 * Stand-in for the JSR-179 Location type (MicroEmulator from Maven Central has no location API):
 * one fix, valid when it has coordinates.
 */
public class Location {
    private final QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
