package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Directions without a GPS fix: a route with only one end set is refused; the
 * ends by typed address, and their addresses asked for anew.
 */
public class DirectionsChecksJobTest {

    @Test
    public void getRouteWithoutAnOriginAsksForBothEnds() throws Exception {
        // Set before start(), so setDefault keeps "error" and the start-up fix fails.
        System.setProperty("location.fix", "error");
        AppHarness.start();
        // A fixed pause instead of waitForAddress, which would fail after 10 s with no fix.
        Thread.sleep(1500); // the start-up fix attempt fails
        AppHarness.keys(-2, -5); // main menu: route planner, no location known
        AppHarness.waitFor(2);

        // Destination by typed address: row 2 -> 155 "type an address" -> 11 -> 12 -> 67 "use".
        AppHarness.key(-2);
        AppHarness.choose(155, 0);
        AppHarness.waitFor(11);
        AppHarness.enterText("Saket");
        AppHarness.key(-5);
        AppHarness.waitFor(12);
        AppHarness.keys(-5, -5);
        AppHarness.waitFor(2);
        assertEquals("28.524500", AppContext.locationData.midPoint.getLat());

        // Get route with the origin still missing (the origin row has the focus): the planner
        // shows s110 and asks nothing.
        AppHarness.keys(-2, -2, -5);
        // The refused route leaves the planner in state 2.
        assertEquals(2, AppHarness.state());
        assertEquals(AppResources.getString(110), AppHarness.field(AppHarness.field(AppHarness.screen(), "messageBox"), "text"));
        // The route is refused before any directions request goes out.
        assertTrue(stubs.MapServer.REQUESTS.toString().indexOf("/dir?") < 0);

        // Origin by typed address, the address screen's second visit: only the typed words go out.
        AppHarness.keys(-5, -1, -1);
        AppHarness.choose(155, 0);
        AppHarness.waitFor(6);
        AppHarness.enterText("Khan Market");
        AppHarness.key(-5);
        // The query carries only the words typed on this visit, with the space sent as "+".
        AppHarness.request("serviceGeocode?address=Khan+Market&");
        AppHarness.waitFor(7);
        AppHarness.keys(-5, -5);
        AppHarness.waitFor(2);

        // Both ends without an address (so far unknown): each gets its own from the server.
        AppContext.locationData.targetPoint.setAdd(null);
        AppContext.locationData.midPoint.setAdd(null);
        AppHarness.keys(-1, -5);
        AppHarness.waitFor(155);
        AppHarness.key(-7);
        AppHarness.waitFor(2);
        for (int i = 0; i < 100 && AppContext.locationData.midPoint.getAdd() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("Khan Market, New Delhi 110003", AppContext.locationData.targetPoint.getAdd());
        assertEquals("Saket, New Delhi 110017", AppContext.locationData.midPoint.getAdd());
    }
}
