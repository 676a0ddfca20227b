/*
 * Checks that GeoMath's conversions between degrees, projected units and screen pixels undo each
 * other, and that a point lands where expected in a view.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoMathTest {

    @Test
    public void degreesProjectedUnitsAndPixelsRoundTrip() {
        // Latitudes run from -80 in steps of 7.3 up to 79.7, 22 samples; the same values plus 100
        // give longitudes from 20 to 179.7.
        for (double lat = -80; lat <= 80; lat += 7.3) {
            assertEquals(lat, GeoMath.yToLat(GeoMath.latToY(lat)), 1e-9);
            assertEquals(lat + 100, GeoMath.xToLon(GeoMath.lonToX(lat + 100)), 1e-9);
        }
        // as MapView keeps its centre: projected units, scale 1000 units per pixel, a 240x400 view
        double cy = GeoMath.latToY(28.6316), cx = GeoMath.lonToX(77.2227);
        // The view's own centre maps to its middle pixel: 240/2 = 120 and 400/2 = 200.
        assertArrayEquals(new int[] { 120, 200 }, GeoMath.geoToPixelClamped(28.6316, 77.2227, cy, cx, 1000, 240, 400));
        double[] yx = GeoMath.pixelToGeo(150, 160, cy, cx, 1000, 240, 400);
        assertArrayEquals(new int[] { 150, 160 }, GeoMath.geoToPixel(yx[0], yx[1], cy, cx, 1000, 240, 400));
        assertTrue("north is up", GeoMath.yToLat(yx[0]) > 28.6316);
        assertTrue("east is right", GeoMath.xToLon(yx[1]) > 77.2227);
        // Pixel (150,160) lies 30 px right of and 40 px above the centre (120,200), so the
        // distance is sqrt(900 + 1600) = 50.
        assertEquals(50.0, GeoMath.pixelDistance(cy, cx, cy, cx, yx[0], yx[1], 1000, 240, 400), 1e-6);
        // At the pole the projection must still give a finite value.
        assertTrue(GeoMath.latToY(90) < Double.POSITIVE_INFINITY);
    }
}
