package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SetLocationJobTest {

    @Test
    public void aTypedAddressThenAGpsFixBecomeMyLocation() throws Exception {
        // Set before start, so the first GPS fix fails and no source point exists.
        System.setProperty("location.fix", "error");
        AppHarness.start();
        // There is no state change to wait for, so the test gives the failed fix time to set the
        // title.
        Thread.sleep(500);
        // No fix: the title says the location is not known, and "Where am I" asks for an address.
        assertEquals("s233", AppHarness.title());
        assertNull(AppContext.locationData.sourcePoint);
        AppHarness.key(-5);
        assertEquals(201, AppHarness.state());
        AppHarness.enterText("Karol Bagh");
        AppHarness.key(-6);
        // The typed address is sent URL-encoded, with the space as +.
        AppHarness.request("serviceGeocode?address=Karol+Bagh&");
        AppHarness.waitFor(202);
        AppHarness.key(-5);
        assertEquals(86, AppHarness.state());
        AppHarness.key(-5); // use as my location
        AppHarness.waitFor(13);
        assertEquals("Karol Bagh, New Delhi 110005", AppContext.locationData.sourcePoint.getAdd());
        // The coordinates are kept as the service's strings, here with six decimals.
        assertEquals("28.651900", AppContext.locationData.sourcePoint.getLat());

        // Then by GPS, from the map's menu: update my location (state 73).
        System.setProperty("location.fix", "28.6506,77.2303");
        AppHarness.choose(66, 4); // the fifth item: update my location
        AppHarness.waitFor(13);
        assertEquals("28.6506", AppContext.locationData.sourcePoint.getLat());
        assertEquals("77.2303", AppContext.locationData.sourcePoint.getLongi());

        // The menu of a place found for my location by address (116): its first entry sets it too.
        Location2 found = new Location2("28.6200", "77.2100", "Janpath");
        AppContext.locationData.lastPoint = found;
        AppContext.getInstance().navigateTo(116);
        AppHarness.key(-5);
        AppHarness.waitFor(13);
        // assertSame: the found Location2 object itself becomes my location.
        assertSame(found, AppContext.locationData.sourcePoint);
    }
}
