package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/**
 * Directions: the route planner's two ends set by typed address, GPS and
 * category, the map / keyword / saved-place hand-overs, the same-ends check, the turn-by-turn list,
 * the route on the map and the hand-over to the route SMS.
 */
public class DirectionsJobTest {

    @Test
    public void routeBetweenTwoEndsListsTheStepsAndDrawsThemOnTheMap() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        AppHarness.keys(-2, -5); // main menu: route planner
        AppHarness.waitFor(2);

        // Both ends default to my location: "Get route" (the focused action panel) is refused.
        AppHarness.key(-5);
        // Both ends still default to my location, so the same-ends check refuses the route.
        assertEquals("Origin And Destination are same.", text(AppHarness.screen(), "messageBox"));
        AppHarness.key(-5);

        // Origin by typed address: 155 "type an address" -> 6 -> geocode -> 7 -> 8 "use".
        AppHarness.key(-1);
        AppHarness.choose(155, 0);
        AppHarness.waitFor(6);
        AppHarness.enterText("Khan Market");
        AppHarness.key(-5);
        AppHarness.waitFor(7);
        AppHarness.keys(-5, -5);
        AppHarness.waitFor(2);
        // Coordinates come back with six decimals.
        assertEquals("28.600300,77.227000", AppContext.locationData.targetPoint.getLat() + ","
                + AppContext.locationData.targetPoint.getLongi());

        // Destination row: the map, keyword and saved-place ways hand over to their screens.
        // (menu row, state, key that leaves it: none saved yet, so 131 shows a message to confirm)
        int[] handOver = {1, 91, -7, 2, 203, -7, 5, 131, -5};
        // Triples of (downs from the top row, state to wait for, key that leaves it); the array
        // length must stay a multiple of 3.
        for (int i = 0; i < handOver.length; i += 3) {
            destinationMenu();
            for (int d = 0; d < handOver[i]; d++) {
                AppHarness.key(-2);
            }
            AppHarness.key(-5);
            AppHarness.waitFor(handOver[i + 1]);
            AppHarness.key(handOver[i + 2]);
            AppHarness.waitFor(2);
        }
        // A reverse geocode reply that comes after the map (91) was left still names my location.
        Location2 me = AppContext.locationData.sourcePoint;
        // Cleared so the assert below shows that the late reply set the address again.
        me.setAdd(null);
        LocationMapScreen.getInstance().onDataTransferComplete(AppHarness.reply("/saarthimmi/lg/serviceReverseGeocode?lat="
                + me.getLat() + "&lon=" + me.getLongi()).getBytes());
        assertEquals("5 Parliament Street, New Delhi 110001", me.getAdd());

        // Destination by GPS (the phone has moved): 72 takes the fix and hands back to the planner.
        System.setProperty("location.fix", "28.6519,77.1909");
        destinationMenu();
        AppHarness.keys(-2, -2, -2, -2, -5);
        AppHarness.waitFor(2);
        assertEquals("28.6519,77.1909", AppContext.locationData.midPoint.getLat() + ","
                + AppContext.locationData.midPoint.getLongi());

        // Destination by category, searched around the new fix: 46 -> 166 -> 50 -> 48 -> 32 "route
        // to it" (s104).
        destinationMenu();
        AppHarness.keys(-2, -2, -2, -5);
        AppHarness.waitFor(46);
        AppHarness.request("/saarthimmi/lg/category?");
        // Lets the category reply be parsed before the first category is chosen.
        Thread.sleep(500);
        AppHarness.key(-5);
        AppHarness.waitFor(166);
        AppHarness.key(-5);
        AppHarness.waitFor(48);
        AppHarness.key(-5);
        AppHarness.waitFor(32);
        AppHarness.key(-5);
        AppHarness.waitFor(2);
        assertEquals("Ridge View Hospital", AppContext.locationData.midPoint.getName());

        // Get route: 30 asks for the steps (dir=true) from origin to destination -> list 29.
        AppHarness.key(-5);
        AppHarness.waitFor(29);
        // From the typed origin (Khan Market) to the category result, Ridge View Hospital.
        String steps = AppHarness.request("/llpLG/v3/dir?srcLat=28.600300&srcLon=77.227000&destLat=28.644000&destLon=77.189000&");
        assertTrue(steps.indexOf("&dir=true&map=false&route=false&") > 0);
        String reply = AppHarness.reply(steps);
        PointCollection route = AppContext.locationData.route;
        // One route step per occurrence of key 5 in the reply, and each step's name must be one of
        // those values.
        assertEquals(count(reply, "\"" + AppResources.getKey(5) + "\":"), route.size());
        for (int i = 0; i < route.size(); i++) {
            assertTrue(route.getName(i), reply.indexOf("\"" + AppResources.getKey(5) + "\":\"" + route.getName(i) + "\"") > 0);
        }
        // The list has one tile per step.
        assertEquals(route.size(), ((Object[]) AppHarness.field(AppHarness.screen(), "m_pTiles")).length);

        // Route options (33) "view on map": 195 asks for the step points (route=true) -> map 40.
        AppHarness.keys(-6, -5);
        AppHarness.waitFor(40);
        String points = AppHarness.request("&dir=false&map=false&route=true&");
        MapView map = LocationMapScreen.getMapComponent((LocationMapScreen) AppHarness.screen());
        MapMarker[] line = ((RouteRenderer) AppHarness.field(map, "routeOverlay")).points;
        // One line point per occurrence of key 6 in the reply; the first and last match the origin
        // (28.6003) and the destination (28.644).
        assertEquals(count(AppHarness.reply(points), "\"" + AppResources.getKey(6) + "\":"), line.length);
        assertEquals(28.6003, line[0].getLat(), 1e-6);
        assertEquals(28.644, line[line.length - 1].getLat(), 1e-6);
        // The path drawn at the current zoom: pixel points that follow the geo points.
        Object overlay = AppHarness.field(map, "routeOverlay");
        MapMarker[] path = (MapMarker[]) ((java.util.Hashtable) AppHarness.field(overlay, "pathsByZoom"))
                .get(AppHarness.field(overlay, "zoom"));
        Bounds view = map.getBounds();
        // Path points are relative to the map's offset; the first one must land inside the visible
        // bounds.
        int x = path[0].getX() + (Integer) AppHarness.field(map, "offsetX");
        int y = path[0].getY() + (Integer) AppHarness.field(map, "offsetY");
        assertTrue(x + "," + y, x >= view.posX && x < view.posX + view.width && y >= view.posY && y < view.posY + view.height);
        for (int i = 1; i < path.length; i++) {
            // Moving east raises x. Moving north lowers y, since screen y grows downward: the
            // overall climb from 28.6003 to 28.644 draws upward.
            assertEquals(Math.signum(line[i].getLon() - line[i - 1].getLon()), Math.signum(path[i].getX() - path[i - 1].getX()), 0);
            assertEquals(Math.signum(line[i - 1].getLat() - line[i].getLat()), Math.signum(path[i].getY() - path[i - 1].getY()), 0);
        }

        // Back to the list; route options "send route by SMS" hands over to 34.
        AppHarness.key(-7);
        AppHarness.waitFor(29);
        AppHarness.keys(-6, -2, -5);
        AppHarness.waitFor(34);

        // Steps asked for with no origin set run from my location, and the route is stored so.
        Location2 to = AppContext.locationData.midPoint;
        // With no origin set, the steps run from my location, and the route keeps that same object
        // as its start.
        AppContext.locationData.targetPoint = null;
        AppContext.getInstance().navigateTo(30);
        AppHarness.waitFor(29);
        assertSame(AppContext.locationData.sourcePoint, AppContext.locationData.route.getStart());
        // With no destination 30 shows its message instead of asking; back, the next steps are listed.
        AppContext.locationData.midPoint = null;
        AppContext.getInstance().navigateTo(30);
        AppHarness.key(-5);
        AppHarness.waitFor(29);
        AppContext.locationData.midPoint = to;
        AppContext.getInstance().navigateTo(30);
        AppHarness.waitFor(29);
    }

    /** From the planner (state 2): focus the destination row and open its menu (155). */
    private static void destinationMenu() throws Exception {
        // While the planner is in sub-state 2 (a reverse geocode of a new end), wait up to 5 s.
        for (int i = 0; i < 100 && AppHarness.screen().getSubState() == 2; i++) {
            Thread.sleep(50); // a reverse geocode of a new end
        }
        AppHarness.key(-1);
        // Up lands on row 0 or row 1. Row 0 is the origin, so one more down reaches the
        // destination row.
        if (((ListBox) AppHarness.field(AppHarness.screen(), "addressList")).getSelectedIndex() == 0) {
            AppHarness.key(-2);
        }
        AppHarness.key(-5);
        AppHarness.waitFor(155);
        // Opening the destination menu must leave loaded false.
        assertEquals(false, AppContext.locationData.loaded);
    }

    private static String text(Object screen, String name) throws Exception {
        return (String) AppHarness.field(AppHarness.field(screen, name), "text");
    }

    private static int count(String text, String part) {
        int n = 0;
        // Steps on from i + 1, so overlapping occurrences are counted too.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
