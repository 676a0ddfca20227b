package unnamed;

/**
 * A saved place, in the field order of a LOCATION_STORE record: name, address, lat, lon, tag. The
 * fields live in one Location2, so changes made through getLocation() show here too.
 */
public final class SavedLocation {

    private final Location2 location;

    public SavedLocation(String name, String address, String lat, String longi, String tag) {
        // Location2 takes the address last, unlike this constructor.
        location = new Location2(name, lat, longi, address);
        location.setTag(tag);
    }

    public final String getName() {
        return location.getName();
    }

    public final String getAddress() {
        return location.getAdd();
    }

    public final String getLat() {
        return location.getLat();
    }

    public final String getLongi() {
        return location.getLongi();
    }

    public final String getTag() {
        return location.getTag();
    }

    public final Location2 getLocation() {
        // The held object itself, not a copy.
        return location;
    }
}
