package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import org.junit.Test;

/** The directions reply as NavigationScreen2 stores it, read back as the route list and map read it. */
public class RouteReplyTest {

    private static String k(int id) {
        return "\"" + AppResources.getKey(id) + "\":";
    }

    private static String step(String name, int type) {
        return "{" + k(5) + "\"" + name + "\"," + k(14) + "\"d\"," + k(9) + "\"1.5\"," + k(10) + type + "," + k(11) + "\"i\"}";
    }

    @Test
    public void aRouteReplyFillsTheStepsAndTheirPoints() throws Exception {
        AppContext.locationData = new LocationData();
        Location2 from = new Location2("28.1", "77.1", "a");
        Location2 to = new Location2("28.2", "77.2", "b");
        String reply = "{" + k(27) + "200," + k(1) + "\"summary\"," + k(2) + "\"title\"," + k(4) + "\"2\"," + k(3) + "\"2\","
                + k(0) + "[" + step("Turn left", 3) + "," + step("Arrive", -1) + "]}";
        Method setRoute = NavigationScreen2.class.getDeclaredMethod("setRoute", Location2.class, Location2.class, byte[].class);
        setRoute.setAccessible(true);
        setRoute.invoke(null, from, to, reply.getBytes());

        PointCollection route = AppContext.locationData.tiles;
        assertEquals(2, route.size());
        assertSame(from, route.getStart());
        assertEquals("title", route.getRouteName());
        assertEquals("summary", route.getSubtitle());
        assertEquals("Arrive", route.getName(1));
        assertEquals(3, route.getIconId(0));
        assertEquals(-1, route.getIconId(1));

        // The geometry reply (state 195) gives each step its points; the map counts them all.
        route.get(0).setData(2, new String[] { "28.1", "28.15" }, new String[] { "77.1", "77.15" });
        route.get(1).setData(1, new String[] { "28.2" }, new String[] { "77.2" });
        route.compact();
        assertEquals(3, route.getPointCount());
        assertEquals(2, route.getSegments()[0].getType());
        assertEquals("77.15", route.getSegments()[0].getValue(1));
    }
}
