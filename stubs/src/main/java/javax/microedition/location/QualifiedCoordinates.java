package javax.microedition.location;

/**
 * Stand-in for the JSR-179 QualifiedCoordinates type (MicroEmulator from Maven Central has no
 * location API). Accuracy is not modelled.
 */
public class QualifiedCoordinates extends Coordinates {
    public QualifiedCoordinates(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
