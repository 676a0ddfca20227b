package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The map of all search results (state 25): step through the markers, a marker's menu. */
public class MapMarkersJobTest {

    @Test
    public void stepsThroughResultMarkersAndActsOnTheSelectedOne() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        // search menu -> keyword search "Cafe" -> first result's menu -> s35 "show all on map"
        AppHarness.keys(-4, -5);
        AppHarness.waitFor(102);
        AppHarness.keys(-2, -5);
        AppHarness.waitFor(163);
        AppHarness.enterText("Cafe");
        AppHarness.key(-6);
        AppHarness.waitFor(164);
        AppHarness.choose(126, 2);
        AppHarness.waitFor(25);

        // mapComponent is read by reflection, so renaming that field breaks this lookup.
        MapView map = (MapView) AppHarness.field(AppHarness.screen(), "mapComponent");
        PopupMenu markers = map.getMarkers();
        LocationQuery[] places = AppContext.locationData.places;
        // marker 0 is my location, then one per place; the first place is selected
        assertEquals(places.length + 1, markers.size());
        assertEquals(1, markers.getSelectedIndex());

        // 6: next marker, the map moves so the cursor stands on it (within a pixel)
        AppHarness.key(54);
        assertEquals(2, markers.getSelectedIndex());
        MapMarker cursor = map.getCursorGeo();
        // The tolerance is one pixel at the current zoom, so a coarser zoom level allows a wider
        // gap.
        double pixel = MapView.zoomScales[map.zoomLevel];
        // Both sides go through latToY and lonToX, so the gap is measured in the same units as
        // zoomScales. The place's coordinates are strings and are parsed first.
        assertEquals(GeoMath.latToY(Double.parseDouble(places[1].getLocation().getLat())), GeoMath.latToY(cursor.getLat()), pixel);
        assertEquals(GeoMath.lonToX(Double.parseDouble(places[1].getLocation().getLongi())), GeoMath.lonToX(cursor.getLon()), pixel);
        // 4: back to the first place, and no further: my location is not among the results
        AppHarness.keys(52, 52);
        assertEquals(1, markers.getSelectedIndex());

        // select opens the marker's balloon; down to its menu, second entry (s125, SMS) -> 186 about that place
        AppHarness.key(-5);
        assertTrue(markers.open);
        AppHarness.keys(-2, -2, -2, -2, -2, -5);
        AppHarness.waitFor(186);
        // assertSame: the menu must pass the place's own Location2 object, not an equal one.
        assertSame(places[0].getLocation(), AppContext.locationData.lastPoint);
        // placeIndex counts places from 0. The marker index is one higher because marker 0 is my
        // location.
        assertEquals(0, AppContext.locationData.placeIndex);

        // Back from the map before its reverse geocode reply comes: the late reply still names my location.
        AppHarness.key(-7);
        AppHarness.waitFor(25);
        AppHarness.key(-7);
        AppHarness.waitFor(164);
        Location2 me = AppContext.locationData.sourcePoint;
        // The reply is looked up by the exact request path sent for my location's coordinates.
        String at = "/saarthimmi/lg/serviceReverseGeocode?lat=" + me.getLat() + "&lon=" + me.getLongi();
        // The address is cleared first, so it can only come from the late reply.
        me.setAdd(null);
        LocationMapScreen.getInstance().onDataTransferComplete(AppHarness.reply(at).getBytes());
        assertEquals("5 Parliament Street, New Delhi 110001", me.getAdd());

        // the map again: the second place, zoomed out to 7; the cursor moves next to the first
        // place's pin (within its hit box, off the second's): the cursor menu's s104 takes the first
        AppHarness.choose(126, 2);
        AppHarness.waitFor(25);
        // A new map screen is shown, so its markers are fetched again from the current screen.
        markers = ((MapView) AppHarness.field(AppHarness.screen(), "mapComponent")).getMarkers();
        AppHarness.keys(54, 51, 51, 51, 51, -3, -3, -3, -3, -3, -3, -3, -2);
        assertEquals(2, markers.getSelectedIndex());
        AppHarness.keys(-6, -6);
        AppHarness.waitFor(2);
        // assertSame: the route screen (2) gets the first place's own Location2 as its mid point.
        assertSame(places[0].getLocation(), AppContext.locationData.midPoint);
    }
}
