package unnamed;

/**
 * One place of a search reply: its name, detail and phone numbers (comma-separated), paired with a
 * location; the no-argument constructor leaves every field null.
 */
public final class LocationQuery { 
    private String name,
                      detail,
                      phone;
    private Location2 location;

    public LocationQuery() {
        
    }

    public LocationQuery( String name, String detail, String phone, Location2  location) {
        this.name = name;
        this.detail = detail;
        this.phone = phone;
        this.location = location;
    }

   /**
    * @return the name
    */
   public String getName() {
      return name;
   }

   /**
    * @return the detail
    */
   public String getDetail() {
      return detail;
   }

   /**
    * @return the phone numbers
    */
   public String getPhone() {
      return phone;
   }

   /**
    * @return the location
    */
   public Location2 getLocation() {
      return location;
   }
}
