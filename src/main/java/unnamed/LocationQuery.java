package unnamed;

/**
 * Cell identifiers paired with a location; the no-argument constructor leaves every field null.
 */
public final class LocationQuery { 
    private String cellId,
                      areaCode,
                      networkCode;
    private Location2 location;

    public LocationQuery() {
        
    }

    public LocationQuery( String cellId, String areaCode, String networkCode, Location2  location) {
        this.cellId = cellId;
        this.areaCode = areaCode;
        this.networkCode = networkCode;
        this.location = location;
    }

   /**
    * @return the cellId
    */
   public String getCellId() {
      return cellId;
   }

   /**
    * @return the areaCode
    */
   public String getAreaCode() {
      return areaCode;
   }

   /**
    * @return the networkCode
    */
   public String getNetworkCode() {
      return networkCode;
   }

   /**
    * @return the location
    */
   public Location2 getLocation() {
      return location;
   }
}
