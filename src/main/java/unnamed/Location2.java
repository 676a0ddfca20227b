/*
 * Holds a named place as text fields: a name, latitude and longitude kept as strings, an address
 * and a free tag, with setters and getters for each. Two places count as the same when their
 * trimmed coordinate strings match, whatever their names, addresses or tags.
 */
package unnamed;

public final class Location2
{
    private String name;
    private String lat;
    private String longi;
    private String add;
    private String tag;
    
    public Location2() {
    }
    
    /**
     * The name and tag stay null with this constructor.
     */
    public Location2(final String lat, final String longi, final String add) {
        this.lat = lat;
        this.longi = longi;
        this.add = add;
    }
    
    public Location2(final String name, final String lat, final String longi, final String add) {
        this.name = name;
        this.lat = lat;
        this.longi = longi;
        this.add = add;
    }
    
    public final void setLat(final String lat) {
        this.lat = lat;
    }
    
    public final void setLongi(final String longi) {
        this.longi = longi;
    }
    
    public final String getLat() {
        return this.lat;
    }
    
    public final String getLongi() {
        return this.longi;
    }
    
    public final void setAdd(final String add) {
        this.add = add;
    }
    
    public final String getAdd() {
        return this.add;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    public final String getTag() {
        return this.tag;
    }
    
    public final void setTag(final String tag) {
        this.tag = tag;
    }
    
    /**
     * Compares the coordinates as text after trimming, so " 12.5" matches "12.5" but "12.5" does
     * not match "12.50". A null argument gives false, and name, address and tag play no part.
     */
    public final boolean sameLocation(final Location2 location2) {
        return location2 != null && this.lat.trim().equals(location2.lat.trim()) && this.longi.trim().equals(location2.longi.trim());
    }

	/**
	 * Name and tag are left out of the text.
	 */
	public final String toString() {
		return "lat = " + lat + " longi = " + longi + " add = " + add;
	}

    
}
