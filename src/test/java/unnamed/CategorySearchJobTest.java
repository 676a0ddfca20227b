package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Search by category: the category list, a category's sub-categories, the places of one
 * (isCategory=Y) and the result list 125.
 */
public class CategorySearchJobTest {

    @Test
    public void placesOfASubCategoryAreListed() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        AppHarness.keys(-4, -5); // main menu: search
        AppHarness.waitFor(102);

        // The first category request fails (HTTP 500); its retry from the message view gets the
        // server's error in JSON, which shows as an error and is not taken as the category list.
        String server = AppResources.getString(AppResources.baseUrl);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            // Counts requests so that only the first gets status 500; every later one gets 200
            // with the same error body.
            private int calls;

            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("{\"" + AppResources.getKey(27) + "\":400,\"" + AppResources.getKey(15)
                        + "\":\"No categories\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(calls++ == 0 ? 500 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        failing.start();
        AppResources.setString(AppResources.baseUrl, "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        AppHarness.keys(-2, -2, -5); // search by category
        AppHarness.waitFor(123);
        // Sub-state 0 is awaited after the HTTP 500, and 3 after the retry's JSON error.
        subState(0);
        AppHarness.key(-6); // retry
        subState(3);
        assertNull(AppContext.locationData.categories);
        AppResources.setString(AppResources.baseUrl, server);
        failing.stop(0);
        AppHarness.key(-6);
        AppHarness.waitFor(102);
        AppHarness.key(-5);
        AppHarness.waitFor(123);
        AppHarness.request("/saarthimmi/lg/category?format=application/x-json");
        Thread.sleep(500);
        assertArrayEquals(new String[] {"Health", "Food", "Travel", "Money", "Stay", "Fuel"},
                menu("categoryMenu").getItems());

        // Food -> its sub-categories -> Cafe.
        AppHarness.keys(-2, -5);
        AppHarness.waitFor(169);
        assertArrayEquals(new String[] {"Restaurant", "Cafe"}, menu("typeMenu").getItems());
        AppHarness.keys(-2, -5);
        AppHarness.waitFor(125);
        // 28.6139,77.209 is the harness's location.fix of 28.6139,77.2090 with its trailing zero
        // dropped.
        assertTrue(AppHarness.request("/saarthimmi/lg/servicePOIByCenter?").endsWith(
                "?lat=28.6139&lon=77.209&poiType=Cafe&radius=34500&isCategory=Y&format=application/x-json"));
        LocationQuery[] places = AppContext.locationData.places;
        assertEquals(2, places.length);
        assertEquals("Corner Cup Cafe", places[0].getName()); // nearest first
        assertEquals("Riverbank Cafe", places[1].getName());
        assertEquals(2, ((Object[]) AppHarness.field(AppHarness.field(AppHarness.screen(), "itemList"), "elements")).length);
    }

    /**
     * Polls at most 100 times at 50 ms, about 5 s, then asserts, so a sub-state never reached
     * fails showing the actual one.
     */
    private static void subState(int subState) throws Exception {
        for (int i = 0; i < 100 && AppHarness.screen().getSubState() != subState; i++) {
            Thread.sleep(50);
        }
        assertEquals(subState, AppHarness.screen().getSubState());
    }

    private static OptionList menu(String name) throws Exception {
        return (OptionList) AppHarness.field(AppHarness.screen(), name);
    }
}
