package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The map of my location (state 13): tiles, pan, zoom, and its option menu (66). */
public class MapJobTest {

    private static double param(String request, String name) {
        // This skips "&name=", name.length() + 2 characters: "&lat=" gives 3 + 2 = 5. The
        // parameter must not be first, and an '&' must follow it, or end is -1.
        int at = request.indexOf("&" + name + "=") + name.length() + 2;
        int end = request.indexOf('&', at);
        return Double.parseDouble(request.substring(at, end));
    }

    /** Waits for the request for a block of rows x cols tiles sent after the given count of requests. */
    private static String tileRequest(int after, String block) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Only requests from index `after` on are searched, so earlier blocks never match.
            // Polling runs every 50 ms for up to 10 s.
            for (int i = after; i < stubs.MapServer.REQUESTS.size(); i++) {
                String r = stubs.MapServer.REQUESTS.get(i);
                if (r.indexOf("/saarthimmi/lg/map?") >= 0 && r.indexOf(block) > 0) {
                    return r;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + block + " tile request in " + stubs.MapServer.REQUESTS);
    }

    private static void assertTilesDrawn(MapView map) throws Exception {
        Vector tiles = (Vector) AppHarness.field(map, "tiles");
        long end = System.currentTimeMillis() + 10000;
        int drawn = 0;
        while (System.currentTimeMillis() < end) {
            drawn = 0;
            for (int i = 0; i < tiles.size(); i++) {
                drawn += ((GeoRegion) tiles.elementAt(i)).tileImage != null ? 1 : 0;
            }
            if (drawn == tiles.size()) {
                break;
            }
            Thread.sleep(50);
        }
        // A 3x3 block means at least nine tiles, each with an image.
        assertTrue(tiles.size() >= 9);
        assertEquals(tiles.size(), drawn);
    }

    @Test
    public void mapOfMyLocationLoadsPansZoomsAndOpensItsMenu() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        Location2 me = AppContext.locationData.sourcePoint;
        double lat = Double.parseDouble(me.getLat()), lon = Double.parseDouble(me.getLongi());

        // "Where am I" (first grid cell, focused) -> the map, a 3x3 block centred on my location
        AppHarness.key(-5);
        AppHarness.waitFor(13);
        String block = tileRequest(0, "&rows=3&cols=3&");
        assertEquals(lat, param(block, "lat"), 1e-9);
        assertEquals(lon, param(block, "lon"), 1e-9);
        assertEquals(12.0, param(block, "radius"), 0);
        MapView map = (MapView) AppHarness.field(AppHarness.screen(), "mapComponent");
        assertTilesDrawn(map);

        // four presses up (20 px) bring the top row within half a view: the row above is asked for,
        // one tile span north of the top row's centre (projection and request agree)
        int before = stubs.MapServer.REQUESTS.size();
        // Each press moves the map 5 px, so four presses make 20.
        AppHarness.keys(-1, -1, -1, -1);
        String row = tileRequest(before, "&rows=1&cols=3&");
        // The row above lies two spans north of the centre row: one to the top row, one more
        // beyond it.
        double span = MapView.TILEBOXHEIGHT * MapView.zoomScales[11];
        assertEquals(GeoMath.yToLat(GeoMath.latToY(lat) + 2 * span), param(row, "lat"), 1e-9);
        assertEquals(lon, param(row, "lon"), 1e-9);

        // zoom out: level 10, the whole block again at the coarser radius; zoom in: back from the cache
        before = stubs.MapServer.REQUESTS.size();
        // Key 51 is '3' (zoom out) and 49 is '1' (zoom in).
        AppHarness.key(51);
        assertEquals(10, map.zoomLevel);
        assertEquals(11.0, param(tileRequest(before, "&rows=3&cols=3&"), "radius"), 0);
        AppHarness.key(49);
        assertEquals(11, map.zoomLevel);
        // No request is awaited: the zoom-11 tiles come from the cache.
        assertTilesDrawn(map);

        // select with the cursor on my marker -> menu 66 about my location; its first entry -> search menu
        AppHarness.keys(-2, -2, -2, -2);
        AppHarness.key(-5);
        AppHarness.waitFor(66);
        assertSame(me, AppContext.locationData.lastPoint);
        MenuList menu = (MenuList) AppHarness.field(AppHarness.screen(), "menu");
        assertEquals(AppResources.getString(26), menu.getSelection());
        AppHarness.key(-5);
        AppHarness.waitFor(102);
        AppHarness.key(-7);
        AppHarness.waitFor(13);

        // cursor moved 30 px east, off the marker: the menu is about that map point; "route" runs
        // from my location to it
        map = (MapView) AppHarness.field(AppHarness.screen(), "mapComponent");
        MapMarker cursor = map.getCursorGeo();
        // Six right presses make 30 px, so the longitude grows by 30 × the level-11 scale in
        // projected units.
        AppHarness.keys(-4, -4, -4, -4, -4, -4);
        AppHarness.key(-5);
        AppHarness.waitFor(66);
        Location2 point = AppContext.locationData.lastPoint;
        // A bare map point has no address.
        assertNull(point.getAdd());
        assertEquals(GeoMath.xToLon(GeoMath.lonToX(cursor.getLon()) + 30 * MapView.zoomScales[11]),
                Double.parseDouble(point.getLongi()), 1e-9);
        assertEquals(cursor.getLat(), Double.parseDouble(point.getLat()), 1e-9);
        // The second entry of menu 66 is route.
        AppHarness.keys(-2, -5);
        AppHarness.waitFor(2);
        assertSame(me, AppContext.locationData.targetPoint);
        assertSame(point, AppContext.locationData.midPoint);

        // a tile server that answers 302: the tiles are read from the address it names; asked for
        // one tile more than it sends, the request still leaves the queue, so the next one starts
        String moved = "http://127.0.0.1:" + System.getProperty("stub.port") + row;
        HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirect.createContext("/", ex -> {
            ex.getResponseHeaders().set("Location", moved);
            // A length of -1 sends no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        redirect.start();
        String url = "http://127.0.0.1:" + redirect.getAddress().getPort() + "/map";
        Vector regions = new Vector();
        for (int i = 0; i < 3; i++) {
            regions.addElement(new GeoRegion(0, i, 0, i, 0, i));
        }
        DownloadRequest first = new DownloadRequest(url, null, map, "GET", regions);
        // Four images are asked for while only three regions exist and three are sent.
        first.imageCount = 4;
        TaskManager.getInstance().addTask(first);
        first.join(10000);
        for (int i = 0; i < 3; i++) {
            assertNotNull(((GeoRegion) regions.elementAt(i)).tileImage);
        }
        DownloadRequest next = new DownloadRequest(url, null, map, "GET", new Vector());
        next.imageCount = 3;
        TaskManager.getInstance().addTask(next);
        next.join(10000);
        // The second request starts only after the first has left the queue, and it loads its
        // three images.
        assertEquals(3, next.loadedCount);
        redirect.stop(0);

        // markers added to a new map, with and without a balloon: the later one, under the cursor,
        // is the selected one
        MapView view = new MapView(lat, lon, new Bounds(0, 25, 240, 353), AppHarness.screen(), 11);
        // The first marker sits 0.01° north. The second is at the centre, under the cursor.
        view.addMarker(new MapMarker(lat + 0.01, lon, null, new TextItem[0]), new Component[0]);
        view.addMarker(new MapMarker(lat, lon, null, new TextItem[0]), new Component[0]);
        assertEquals(1, view.getMarkers().getSelectedIndex());
        view = new MapView(lat, lon, new Bounds(0, 25, 240, 353), AppHarness.screen(), 11);
        view.addMarkerWithMenu(new MapMarker(lat + 0.01, lon, null, new TextItem[0]), null, null);
        view.addMarkerWithMenu(new MapMarker(lat, lon, null, new TextItem[0]), null, null);
        assertEquals(1, view.getMarkers().getSelectedIndex());

        // a map cache store without its record: seven empty entries, and the store is closed again
        RecordStore.openRecordStore("MAP_IMAGE_DATA", true).closeRecordStore();
        assertNull(MapView.loadCachedMapData()[0]);
        // Deleting fails while the store is open, so this also shows that loadCachedMapData closed
        // it.
        RecordStore.deleteRecordStore("MAP_IMAGE_DATA"); // refused while the store is open

        // Back from the map before its reverse geocode reply comes: the late reply still names my location.
        AppHarness.key(-7);
        AppHarness.waitFor(13);
        AppHarness.key(-7);
        AppHarness.waitFor(1);
        String at = "/saarthimmi/lg/serviceReverseGeocode?lat=" + me.getLat() + "&lon=" + me.getLongi();
        // The address is cleared so that the check below shows the late reply set it.
        me.setAdd(null);
        LocationMapScreen.getInstance().onDataTransferComplete(AppHarness.reply(at).getBytes());
        assertEquals("5 Parliament Street, New Delhi 110001", me.getAdd());
    }
}
