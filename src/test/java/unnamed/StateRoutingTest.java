package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Every state id StateManager maps reaches the screen that handles it: pushed
 * from the main menu through AppContext, the id's screen is current and its updateState ran for
 * that id without throwing. The server is then one that takes requests and never answers, and the
 * GPS fails (a message only), so no reply or fix moves the app on while the ids are walked.
 */
public class StateRoutingTest {

    /**
     * Each row pairs a screen class with the state ids that must land on it.
     */
    private static final Object[][] ROUTES = {
        {MainScreen.class, new int[] {0, 1, 83, 85, 100, 101, 129, 149, 176}},
        {LocationScreen.class, new int[] {2, 6, 11, 68, 69, 70, 71, 72, 73, 75, 77, 80, 81, 82, 94, 106, 107, 108, 117,
            118, 128, 130, 138, 144, 173, 174, 178, 179, 180, 181, 182, 196, 198, 199, 201, 207, 208, 213, 214, 218, 221,
            222, 236}},
        {MapScreen.class, new int[] {8, 33, 63, 66, 67, 79, 86, 92, 96, 104, 113, 116, 121, 132, 155, 157, 158, 159, 160,
            170, 172, 192}},
        {LocationMapScreen.class, new int[] {13, 91, 99, 114, 135, 154}},
        {CategorySearchScreen.class, new int[] {19, 46, 47, 55, 88, 123, 228, 230}},
        {PlaceSearchScreen.class, new int[] {20, 74, 102, 111, 112, 115, 120, 131, 151, 156, 163, 203, 225, 226, 227, 229,
            233, 234, 237}},
        {NavigationScreen2.class, new int[] {29, 30}},
        {SmsScreen.class, new int[] {35}},
        {ContactSearchScreen.class, new int[] {36}},
        {NavigationScreen.class, new int[] {54, 139, 143, 145, 146, 162, 183, 184, 185, 187, 189, 191, 205, 206, 211, 212,
            217, 220}},
        {RouteOptionsScreen.class, new int[] {193, 194}},
    };
    // Left out, as they read what a reply, a route or a list leaves behind (the test sets up only
    // the points, one saved place and a search text): geocode matches (7, 12, 76, 78, 87, 95, 103,
    // 119, 134, 175, 197, 200, 202, 209, 210, 215, 216, 219, 223, 224, 235); search results (25, 32,
    // 58, 126, 127, 150, 161, 164, 186, 204); categories (23, 31, 44, 48, 50, 56, 57, 89, 124, 125,
    // 165-169, 231, 232); a route (34, 40, 195); a cell id (190). 153 unwinds to a map 13 that is
    // not on the stack.

    /** Waits until no GPS request runs, so a failed one does not stop the next state's timer as it starts. */
    private static void gpsDone() throws InterruptedException {
        // Polls until no thread has a LocationFetcher frame, sleeping 1 ms per busy frame between
        // checks.
        for (int busy = 1; busy > 0; Thread.sleep(busy)) {
            busy = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    // Matches the exact class name, so frames of LocationFetcher's nested classes
                    // are not counted.
                    busy += frame.getClassName().equals(LocationFetcher.class.getName()) ? 1 : 0;
                }
            }
        }
    }

    @Test
    public void everyStateIdReachesItsScreen() throws Exception {
        AppHarness.start();
        // The start's own requests are answered first.
        AppHarness.request("serviceReverseGeocode");
        AppHarness.request("updateBuildById");
        // Lets the start settle before the server addresses change.
        Thread.sleep(1000);
        // Port 0 picks any free port.
        final ServerSocket silent = new ServerSocket(0);
        // Accepted sockets are kept open, so each request stays pending with neither an answer nor
        // a refusal.
        final List<Socket> held = new ArrayList<Socket>();
        Thread taker = new Thread() {
            public void run() {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (IOException e) {
                    // closed with the JVM
                }
            }
        };
        // Daemon, so the blocked accept does not keep the JVM alive.
        taker.setDaemon(true);
        taker.start();
        String silentUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        // All three server addresses point at the silent server.
        AppResources.serverUrl = silentUrl;
        AppResources.setString(AppResources.baseUrl, silentUrl + "saarthimmi/lg/");
        AppResources.setString(AppResources.SERVICES_GMAPS, silentUrl + "llpLG/v3/");
        // Every GPS request from here on fails.
        System.setProperty("location.fix", "error");
        AppContext app = AppContext.getInstance();
        LocationData data = AppContext.locationData;
        for (int r = 0; r < ROUTES.length; r++) {
            int[] ids = (int[]) ROUTES[r][1];
            for (int i = 0; i < ids.length; i++) {
                // The points are set again for every id, because a state may change or clear them.
                data.sourcePoint = new Location2("28.6139", "77.2090", "Connaught Place");
                data.lastPoint = new Location2("28.6200", "77.2100", "Janpath");
                data.targetPoint = new Location2("28.6300", "77.2200", "India Gate");
                data.midPoint = new Location2("28.6400", "77.2300", "Red Fort");
                data.markers = new SavedLocation[] {new SavedLocation("Home", "Rajpath", "28.61", "77.20", "h")};
                data.selectedIndex = 0;
                data.searchText = "cafe";
                // No fetcher is carried over from the previous state.
                data.locationFetcher = null;
                // Back to the main menu, then the stack is emptied, so every id starts from the
                // same base.
                app.setNextState(1);
                while (app.getScreenCount() > 0) {
                    app.popStateObject();
                    app.popStateId();
                }
                app.navigateTo(ids[i]);
                BaseScreen screen = AppHarness.screen();
                assertSame("state " + ids[i], ROUTES[r][0], screen.getClass());
                // 149 loads the saved places and moves on to the menu, 1.
                assertEquals("state " + ids[i], ids[i] == 149 ? 1 : ids[i], screen.getScreenId());
                // Waits out GPS requests this state started before the next one begins.
                gpsDone();
            }
        }
    }
}
