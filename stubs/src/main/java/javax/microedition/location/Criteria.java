package javax.microedition.location;

/**
 * Stand-in for the JSR-179 Criteria type (MicroEmulator from Maven Central has no location API).
 * LocationFetcher asks with the default criteria, which the stand-in provider always meets.
 */
public class Criteria {
    public Criteria() {
    }
}
