package unnamed;

/**
 * The map projection: degrees to projected units (spherical Mercator, in metres on a sphere of
 * radius 6378137, y north and x east) and projected units to view pixels at a scale of units per
 * pixel, with the view centre at (w/2, h/2) and pixel rows growing southward. CLDC has no log, exp
 * or atan, so they are computed here.
 */
public final class GeoMath {

    private static final double R = 6378137.0d;
    /** Latitudes are held within this limit, where Mercator y stays finite. */
    private static final double MAX_LAT = 85.0511287798d;
    private static final double LN2 = 0.6931471805599453d;

    public static double latToY(double latDeg) {
        // The clamp keeps tan finite; at the limit y is about 20037508, the same as x at 180
        // degrees, so the map is square.
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latDeg)));
        return R * log(Math.tan(Math.PI / 4 + lat / 2));
    }

    public static double lonToX(double lonDeg) {
        // Linear in longitude: 180 degrees gives pi R, about 20037508 units.
        return R * Math.toRadians(lonDeg);
    }

    public static double yToLat(double y) {
        double e = exp(y / R);
        // sinh(y/R) = (e - 1/e) / 2, and lat = atan(sinh(y/R))
        return Math.toDegrees(atan((e - 1 / e) / 2));
    }

    public static double xToLon(double x) {
        return Math.toDegrees(x / R);
    }

    /** latToY rounded to a whole unit, so corners that differ only by rounding noise compare equal. */
    public static double quantizeLat(double latDeg) {
        return Math.floor(latToY(latDeg) + 0.5);
    }

    public static double quantizeLon(double lonDeg) {
        return Math.floor(lonToX(lonDeg) + 0.5);
    }

    /** The pixel {x, y} of the projected point (y, x) in a w x h view centred on (cy, cx). */
    public static int[] geoToPixel(double y, double x, double cy, double cx, double scale, int w, int h) {
        // w / 2 is integer division, so a 241-pixel view has its centre at column 120. Adding 0.5
        // before floor rounds to the nearest pixel: 250 units east at scale 10 lands 25 pixels
        // right of the centre.
        return new int[] { (int) Math.floor(w / 2 + (x - cx) / scale + 0.5),
                (int) Math.floor(h / 2 - (y - cy) / scale + 0.5) };
    }

    /** geoToPixel of a point given in degrees; the view centre is in projected units. */
    public static int[] geoToPixelClamped(double latDeg, double lonDeg, double cy, double cx, double scale, int w, int h) {
        return geoToPixel(latToY(latDeg), lonToX(lonDeg), cy, cx, scale, w, h);
    }

    /** The projected point {y, x} at pixel (px, py); the inverse of geoToPixel. */
    public static double[] pixelToGeo(int px, int py, double cy, double cx, double scale, int w, int h) {
        // Uses the same integer half as geoToPixel, so a round trip lands within one pixel's worth
        // of units.
        return new double[] { cy + (h / 2 - py) * scale, cx + (px - w / 2) * scale };
    }

    /** The distance in pixels between the projected points (y1, x1) and (y2, x2). */
    public static double pixelDistance(double cy, double cx, double y1, double x1, double y2, double x2,
            double scale, int w, int h) {
        double dy = (y2 - y1) / scale;
        double dx = (x2 - x1) / scale;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Natural logarithm of v > 0: v = m * 2^k with m in [1, 2), then ln m = 2 atanh((m-1)/(m+1)). */
    static double log(double v) {
        int k = 0;
        // v must be positive; at 0 the doubling loop below would not end.
        while (v >= 2) {
            v /= 2;
            k++;
        }
        while (v < 1) {
            v *= 2;
            k--;
        }
        // With m in [1, 2), s stays below 1/3, so the series shrinks at least ninefold per term; m
        // = 1.5 gives s = 0.2.
        double s = (v - 1) / (v + 1), s2 = s * s, term = s, sum = 0;
        for (int n = 1; term > 1e-18 || term < -1e-18; n += 2) {
            sum += term / n;
            term *= s2;
        }
        return k * LN2 + 2 * sum;
    }

    /** e^v: v = k ln2 + r with |r| <= ln2 / 2, then a Taylor series of e^r. */
    static double exp(double v) {
        // Above 709 the result exceeds the largest double; below -745 it is under the smallest.
        if (v > 709 || v < -745) {
            return v > 0 ? Double.POSITIVE_INFINITY : 0;
        }
        // Rounds to the nearest k so |r| <= ln2 / 2, about 0.347: v = 1 gives k = 1 and r = 0.307.
        int k = (int) Math.floor(v / LN2 + 0.5);
        double r = v - k * LN2, term = 1, sum = 1;
        for (int n = 1; term > 1e-18 || term < -1e-18; n++) {
            term *= r / n;
            sum += term;
        }
        // Scales by 2^k one doubling or halving at a time, up to about a thousand steps at the
        // limits.
        for (; k > 0; k--) {
            sum *= 2;
        }
        for (; k < 0; k++) {
            sum /= 2;
        }
        return sum;
    }

    /** Arc tangent in radians: atan(v) = pi/2 - atan(1/v) for |v| > 1, two halvings, then a series. */
    static double atan(double v) {
        if (v < 0) {
            return -atan(-v);
        }
        if (v > 1) {
            return Math.PI / 2 - atan(1 / v);
        }
        // atan(v) = 2 atan(v / (1 + sqrt(1 + v^2))), applied twice leaves |v| <= tan(pi/16)
        v = v / (1 + Math.sqrt(1 + v * v));
        v = v / (1 + Math.sqrt(1 + v * v));
        double v2 = v * v, term = v, sum = 0;
        for (int n = 1; term > 1e-18; n += 2) {
            // Signs alternate: v, -v^3/3, +v^5/5, and so on.
            sum += (n % 4 == 1 ? term : -term) / n;
            term *= v2;
        }
        // Times 4 undoes the two halvings above.
        return 4 * sum;
    }
}
