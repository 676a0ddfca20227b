package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Directions without a GPS fix (jobs-hosts.md §1.8): a route with only one end set is refused. */
public class DirectionsChecksJobTest {

    @Test
    public void getRouteWithoutAnOriginAsksForBothEnds() throws Exception {
        System.setProperty("location.fix", "error");
        AppHarness.start();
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
        assertEquals(2, AppHarness.state());
        assertEquals(AppResources.getString(110), AppHarness.field(AppHarness.field(AppHarness.screen(), "messageBox"), "text"));
        assertTrue(stubs.MapServer.REQUESTS.toString().indexOf("/dir?") < 0);
    }
}
