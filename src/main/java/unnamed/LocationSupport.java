/*
 * Reports location support by checking whether the location API version system property is set.
 */
package unnamed;

public final class LocationSupport {
	public static boolean isLocationSupported(){
        String locAPISupport = System.getProperty("microedition.location.version");
        if (locAPISupport == null){
            return false;
        }
        return true;
	}
}
