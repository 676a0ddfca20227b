/*
 * Plain holder for a place's name and address, both public and mutable.
 */
package unnamed;

public final class PlaceEntry {

    public String name;
    public String address;

    public PlaceEntry()
    {
    }

    /**
     * Keeps the name and address from the given values.
     */
    public PlaceEntry(String name, String category, String address)
    {
        this.name = name;
        this.address = address;
    }
}
