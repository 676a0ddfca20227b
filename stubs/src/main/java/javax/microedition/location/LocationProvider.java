package javax.microedition.location;

/**
 * Stand-in for the JSR-179 LocationProvider (MicroEmulator from Maven Central has no location
 * API). The device's fix comes from the system property location.fix, read at each request:
 * - "LAT,LON" in degrees (e.g. 28.6316,77.2227): getLocation returns that fix;
 * - "error": getLocation throws LocationException (no fix could be had);
 * - unset: getInstance returns null (no location method on the device).
 */
public abstract class LocationProvider {
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        if (System.getProperty("location.fix") == null) {
            return null;
        }
        return new SettingProvider();
    }

    /** timeout in seconds, -1 for the provider's default; the stand-in answers at once. */
    public abstract Location getLocation(int timeout) throws LocationException, InterruptedException;

    private static final class SettingProvider extends LocationProvider {
        /**
         * timeout is not checked here, whereas JSR-179 throws IllegalArgumentException for 0 or
         * for values below -1.
         */
        public Location getLocation(int timeout) throws LocationException {
            String fix = System.getProperty("location.fix");
            if (fix == null || fix.trim().equals("error")) {
                throw new LocationException("no location fix");
            }
            int comma = fix.indexOf(',');
            if (comma < 0) {
                throw new IllegalArgumentException("location.fix must be LAT,LON or error: " + fix);
            }
            double lat = Double.parseDouble(fix.substring(0, comma).trim());
            double lon = Double.parseDouble(fix.substring(comma + 1).trim());
            return new Location(new QualifiedCoordinates(lat, lon));
        }
    }
}
