/*
 * Starts the app, matches the reverse-geocode request for the GPS fix, and checks that the title
 * and the source point both carry the returned address.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuJobTest {

    @Test
    public void titleShowsTheAddressOfTheGpsFix() throws Exception {
        AppHarness.start();
        AppHarness.request("serviceReverseGeocode?lat=28.6139&lon=77.209&bid=6&sid=");
        AppHarness.waitForAddress();
        // The stand-in's nearest place to the fix.
        assertEquals("5 Parliament Street, New Delhi 110001", AppHarness.title());
        assertEquals(AppHarness.title(), AppContext.locationData.sourcePoint.getAdd());
    }
}
