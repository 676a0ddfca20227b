/*
 * Holds map, route, search and location state in public fields, parses place-search JSON replies
 * into LocationQuery entries, and lazily builds three 171-pixel-wide row images. parseResponse
 * fills places, which getPlace then indexes. extractString reads one nested string from a reply,
 * and startResponseParse hands bytes to a new ProductCatalog. currentPoint starts at the default
 * latitude and longitude strings with an empty label.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LocationData {
    /**
     * Coordinates are kept as strings, the form Location2 takes here.
     */
    private String defaultLat = "28.6316";
    private String defaultLng = "77.2227";
    public Location2 sourcePoint = null;
    public Location2 currentPoint = new Location2(this.defaultLat, this.defaultLng, "");
    public Location2 targetPoint = null;
    public Location2 midPoint = null;
    public Location2 lastPoint = null;
    public CategoryCatalog categories = null;
    public PlaceEntry[] subCategories = null;
    public int subCategoryIndex;
    public LocationQuery[] places;
    public int placeIndex;
    public MapView mapView = null;
    public boolean loaded;
    public SavedLocation[] markers;
    public PointCollection route = null;
    public ProductCatalog responseParser;
    public Hashtable cache = new Hashtable();
    public String[] labels = new String[4];
    public int selectedIndex;
    public String lastQuery = null;
    public ResultPager searchResult = null;
    public String searchText;
    public CellInfo cellInfo;
    public boolean isNavigating = false;
    public int searchRadius = 50;
    public LocationFetcher locationFetcher = null;
    public boolean isSearching = false;
    public boolean isPaused = false;
    public Location2 userPoint;
    public boolean viaPointSet;
    public boolean isReady = false;
    public Bounds dirtyRect;
    /**
     * Built on first request by the getters below and reused after that.
     */
    private Image emptyImage = null;
    private Image borderedImage = null;
    private Image highlightImage = null;

    /**
     * Reads the object under key 26, then its result array (key 21) and an entry count (key 4),
     * and builds one LocationQuery per entry from six string fields; the coordinate strings (keys
     * 6 and 7) and label (key 23) form its Location2. The loop runs to the count field, not the
     * array's size. Any exception, including the one thrown for null input, is printed and
     * swallowed; since places is replaced before the loop, a failure part-way leaves later slots
     * null.
     */
    public final void parseResponse(final byte[] array) {
        try {
            if (array == null) {
                throw new NullPointerException(AppResources.getString(31));
            }
            final JsonObject root = new JsonObject(new String(array));
            final JsonObject response = root.getObject(AppResources.getKey(26));
            final JsonArray results = response.getArray(AppResources.getKey(21));
            final int count = response.getInt(AppResources.getKey(4));
            this.places = new LocationQuery[count];
            for (int i = 0; i < count; i++) {
                final JsonObject item = results.get(i);
                final String name = item.getString(AppResources.getKey(22));
                final String label = item.getString(AppResources.getKey(23));
                final String detail = item.getString(AppResources.getKey(24));
                final String extra = item.getString(AppResources.getKey(25));
                final String lat = item.getString(AppResources.getKey(6));
                final String lng = item.getString(AppResources.getKey(7));
                this.places[i] = new LocationQuery(name, detail, extra, new Location2(lat, lng, label));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for an index outside places rather than throwing; places itself must already be
     * set.
     */
    public final LocationQuery getPlace(final int n) {
        if (n >= 0 && n < this.places.length) {
            return this.places[n];
        }
        return null;
    }

    /**
     * Replaces responseParser with a new catalog on each call.
     */
    public final void startResponseParse(final byte[] array) {
        (this.responseParser = new ProductCatalog()).parseItems(array);
    }

    /**
     * Decodes the bytes with the platform default charset and follows keys 26, 19 and then 17; an
     * AppException is printed and yields null, while other exceptions propagate.
     */
    public static String extractString(final byte[] bytes) {
        final String s = new String(bytes);
        try {
            return new JsonObject(s).getObject(AppResources.getKey(26)).getObject(AppResources.getKey(19)).getString(AppResources.getKey(17));
        }
        catch (AppException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Created once at 171 by 20 and filled with one colour; later calls return the same image, so
     * drawing on it changes it for every caller.
     */
    public final Image getEmptyImage() {
        if (this.emptyImage == null) {
            this.emptyImage = Image.createImage(171, 20);
            final Graphics graphics = this.emptyImage.getGraphics();
            graphics.setColor(23239);
            graphics.fillRect(0, 0, 171, 20);
        }
        return this.emptyImage;
    }

    /**
     * 171 by 25 with a one-pixel outline: drawRect(0, 0, 170, 24) covers columns 0 to 170 and rows
     * 0 to 24, the image's full edge.
     */
    public final Image getBorderedImage() {
        if (this.borderedImage == null) {
            this.borderedImage = Image.createImage(171, 25);
            final Graphics graphics = this.borderedImage.getGraphics();
            graphics.setColor(23239);
            graphics.fillRect(0, 0, 171, 25);
            graphics.setColor(0);
            graphics.drawRect(0, 0, 170, 24);
        }
        return this.borderedImage;
    }

    /**
     * Same size and outline as the bordered image, with a different fill colour.
     */
    public final Image getHighlightImage() {
        if (this.highlightImage == null) {
            this.highlightImage = Image.createImage(171, 25);
            final Graphics graphics = this.highlightImage.getGraphics();
            graphics.setColor(15329769);
            graphics.fillRect(0, 0, 171, 25);
            graphics.setColor(0);
            graphics.drawRect(0, 0, 170, 24);
        }
        return this.highlightImage;
    }
}
