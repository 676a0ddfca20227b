/*
 * Holds the four identifiers of a mobile network cell, all as strings: cell ID, location area
 * code, mobile country code and mobile network code. The class declares no constructor or setters,
 * so the getters return whatever the fields hold, null by default.
 */
package unnamed;

public final class CellInfo {
    private String cellId;
    private String locationAreaCode;
    private String mobileCountryCode;
    private String mobileNetworkCode;
    
    /**
     * @return the mCellId
     */
    public final String getCellId() {
        return cellId;
    }
    
    /**
     * @return the mLocationAreaCode
     */
    public final String getLocationAreaCode() {
        return locationAreaCode;
    }
    
    /**
     * @return the mMobileCountryCode
     */
    public final String getMobileCountryCode() {
        return mobileCountryCode;
    }
    
    /**
     * @return the mMobileNetworkCode
     */
    public final String getMobileNetworkCode() {
        return mobileNetworkCode;
    }
    
    @Override
    public final String toString() {
        // Builds a debug line of all four fields; a null field is appended as "null", and the
        // network-code label has no "=".
        StringBuffer sb = new StringBuffer();
        sb.append( " mCellId = ");
        sb.append( cellId );
        sb.append( " mLocationAreaCode = " );
        sb.append( locationAreaCode);
        sb.append( " mMobileCountryCode = ");
         sb.append( mobileCountryCode);
         sb.append( " mMobileNetworkCode " );
        sb.append( mobileNetworkCode);
        return sb.toString();
    }
}
