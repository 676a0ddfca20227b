/*
 * Shows a scrollable, zoomable tile map inside a fixed rectangle, with a cursor, selectable
 * markers, a route overlay, zoom and marker navigation buttons, soft-key labels and a popup option
 * list. rebuildTiles lays out a grid of GeoRegion tiles around centerLat/centerLon, takes images
 * from TileCache and queues DownloadRequests for the rest, and updateTileImage later swaps
 * downloaded tiles into the grid. Key, drag and tap input are routed mostly through handleKey,
 * whose pan methods move the cursor by pixels, add a row or column of tiles when the cursor nears
 * the grid edge and trim tiles that have fallen far behind, keeping firstTile and lastTile as the
 * grid corners. The centre, cursor and tile centres are kept in GeoMath projected units and tile
 * corners in degrees, so the code converts with latToY/lonToX and yToLat/xToLon at each boundary.
 * Static helpers read and delete a cached map record and cancel queued downloads that no longer
 * fit the view.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MapView extends Component {
	/**
	 * Projected units per pixel for each zoom level, halving at each step; index 0 is the
	 * coarsest. A tile spans TILEBOXHEIGHT or TILEBOXWIDTH times this value, so at level 0 a tile
	 * is 130 × 8000 = 1,040,000 units tall and 80 × 8000 = 640,000 units wide. There are 13
	 * entries, but the zoom keys stop at index 11, the value getMaxZoom returns.
	 */
	public static final double zoomScales[] = new double[] { 8000d, 4000d, //
			2000d, 1000d, 500d, 250d, 125d, 62.5d, 31.25d, 15.625d, 7.8125d, 3.90625d, //
			1.953125//
	};

	/**
	 * Index into zoomScales; loadButtonImages and the zoom keys work with levels 0 to 11.
	 */
	public int zoomLevel;
	/**
	 * View centre in GeoMath projected units (latToY/lonToX), not degrees; every geo-to-pixel
	 * conversion in this class is relative to it.
	 */
	private double centerLat;
	private double centerLon;
	/**
	 * Projected width and height of one tile at the current zoom, set by rebuildTiles; the pan,
	 * trim and adjacency code step tile corners by these amounts.
	 */
	private double tileLonSpan;
	private double tileLatSpan;
	/**
	 * Grid size, computed once in the constructor as the number of tiles needed to cover the view,
	 * rounding up.
	 */
	private int tileRowCount = 0;
	private int tileColCount = 0;
	/**
	 * Pixel shift added to tile, cursor and marker positions when drawing; rebuildTiles resets it
	 * from bounds, and the pan methods change it by the pan distance so the content moves while
	 * tile coordinates stay fixed.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * GeoRegion tiles currently laid out; pan methods append new rows or columns, the trim methods
	 * remove old ones, and updateTileImage replaces entries in place.
	 */
	private Vector tiles = null;
	/**
	 * Cursor kept at a map point, with lat/lon in projected units and x/y in map pixels without
	 * the offset.
	 */
	private MapMarker cursor;
	private static Image logoImage;
	/** This is used for calculating the pans as we progress in the map. */
	private GeoRegion firstTile = null;
	/** This is used for calculating the pans as we progress in the map. */
	private GeoRegion lastTile = null;
	/**
	 * Shared TileCache instance; the constructor registers this view as its map.
	 */
	private TileCache tileCache;
	private RouteRenderer routeOverlay;
	/**
	 * Holds the markers together with their balloon and popup state; null until the first
	 * addMarker or addMarkerWithMenu call.
	 */
	private PopupMenu markers;
	/**
	 * Receives onSelect when the option list is closed with a select key; it is also handed to
	 * markers.
	 */
	private ListListener2 listener;

	/* a drag in progress, and the points it was last seen at */
	private boolean dragging;
	/**
	 * dragStart is the previous drag point; each pointerDragged call pans by comparing against it
	 * and then replaces it.
	 */
	private Bounds dragStart, dragEnd;
	/**
	 * Labels drawn at the bottom; only indexes 0 (left) and 2 (right) are read, so the array needs
	 * at least three entries.
	 */
	private String[] softKeyLabels;
	private BaseScreen keyHandler = null;
	/**
	 * Set while a key repeat is active; stopLoading clears it together with worker, and isBusy
	 * exposes it to other classes of the package.
	 */
	private boolean busy = false;
	/**
	 * Thread started by keyRepeated; while it is non-null no second one is started.
	 */
	private Thread worker = null;
	/**
	 * timer and timerTask are created together by requestTiles, only while both are null; the
	 * static accessors at the end of the class let other classes read and clear them.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * TaskManager instance obtained lazily in requestTiles; updateTileImage and the loading-state
	 * methods read it.
	 */
	private TaskManager downloader = null;

	/**
	 * Option list shown by showMenu and opened or closed by the select keys through menuOpen.
	 */
	private OptionList popupMenu;
	private boolean menuOpen = false;
	private BitmapFont resources = null;
	/**
	 * Zoom buttons drawn in the top-right corner; their rects are set once in the constructor.
	 */
	private Image leftArrowImage;
	private Image rightArrowImage;
	private Bounds leftArrowRect;
	private Bounds rightArrowRect;

	/**
	 * Previous/next marker buttons, laid out by updateNavButtons and hidden by setting them to
	 * null.
	 */
	private Image nextImage;
	private Image prevImage;
	private Bounds nextRect;
	private Bounds prevRect;
	/**
	 * Optional info button placed by addCommand; a tap on it is forwarded as key infoKey.
	 */
	private Image infoImage = null;
	private Bounds infoRect;
	/**
	 * Shows the loading badge at loadingRect while tiles are still downloading.
	 */
	private boolean loadingVisible = false;
	private Bounds loadingRect;
	private static boolean initialized = false;
	/**
	 * Marker index range walked by the previous/next keys; -1 means unset, and handleKey fills in
	 * 0 and size - 1 on first use.
	 */
	private int rangeStart = -1;
	private int rangeEnd = -1;
	/**
	 * Pixel size of one map tile; the grid layout, the trim thresholds and the download request
	 * all use it.
	 */
	public static final int TILEBOXWIDTH = 80;
	public static final int TILEBOXHEIGHT = 130;
	/**
	 * Record store shared by loadCachedMapData, closeRecordStore and deleteRecordStore.
	 */
	private static RecordStore recordStore = null;

	private int infoKey = -1;
	public int ownerScreenId = -1;
	/**
	 * Soft-key label boxes recomputed on each paint; pointerReleased hit-tests them, so they
	 * reflect the last painted layout and stay null until a label has been painted.
	 */
	private Bounds leftLabelRect;
	private Bounds rightLabelRect;


	/**
	 * Builds the view for a centre given in degrees, sizes the grid and lays out the first tiles.
	 * The cursor and arrow images are loaded before rebuildTiles runs, because it repositions the
	 * cursor and requestTiles places the loading badge under the left arrow.
	 */
	public MapView(double lat, double lon, Bounds rect, BaseScreen keyHandler, int zoomLevel) {

		bounds = rect;
		resources = BitmapFont.getInstance();
		this.keyHandler = keyHandler;
		ownerScreenId = keyHandler.getScreenId();
		// Rounds up so partial tiles at the edges are covered; a 240 × 320 view gives 240 / 80 = 3
		// columns and 320 / 130 = 2 remainder 60, so 3 rows.
		tileColCount = bounds.width % TILEBOXWIDTH == 0 ? //
				bounds.width / TILEBOXWIDTH : bounds.width / TILEBOXWIDTH + 1;
		tileRowCount = bounds.height % TILEBOXHEIGHT == 0 ? //
				bounds.height / TILEBOXHEIGHT : bounds.height / TILEBOXHEIGHT + 1;
		// The centre is converted to projected units here and stays in them from then on.
		this.centerLat=GeoMath.latToY(lat);
		this.centerLon=GeoMath.lonToX(lon);
		this.zoomLevel=zoomLevel;

		tileCache = TileCache.getInstance();
		// The shared cache now refers to this view, so the most recently built MapView replaces
		// any earlier one there.
		tileCache.map = this;
		if (cursor == null) {
			try {
				Image cursorImage = Image.createImage("/map_cursor.png");
				int pixelCoords[];


				// The cursor starts at the centre; its pixel position comes from geoToPixel
				// without clamping.
				cursor = new MapMarker(centerLat,centerLon, cursorImage, null);
				pixelCoords=GeoMath.geoToPixel(cursor.getLat(),cursor.getLon(), 
						centerLat, centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
				cursor.setX(pixelCoords[0]);
				cursor.setY(pixelCoords[1]);

			} catch (Exception e) {
				System.out.println("Unable to load cursor image ");
			}
		}

		if (logoImage == null) {
			try {

				logoImage = Image.createImage("/maplogo.png");

			} catch (Exception e) {
				System.out.println("Unable to load maplogo image ");
			}
		}

		// Both rects are derived from the left image only; with 20 px wide arrows in a 240 px view
		// the left one starts at 240 - 40 - 5 = 195 and the right one at 195 + 20 + 2 = 217, both
		// 2 px below the top.
		if (leftArrowImage == null || rightArrowImage == null) {
			loadButtonImages();

			int x = bounds.width - 2 * leftArrowImage.getWidth() - 5;
			leftArrowRect = new Bounds(x, bounds.posY + 2, leftArrowImage.getWidth(),
					leftArrowImage.getHeight());
			rightArrowRect = new Bounds(leftArrowRect.posX + leftArrowRect.width + 2, bounds.posY + 2,
					leftArrowRect.width, leftArrowRect.height);
		}

		// Runs last because it reads the cursor, the zoom level and the grid counts set above.
		rebuildTiles();

	}

	/**
	 * Determine the closest tile index for the LatLon point.
	 */
	private static final int[] latLonToTileIndex(double lat, double lon, double zoomScale) {
		// Row is the projected distance from latToY(90) divided by the units a tile covers
		// vertically, column the distance from lonToX(-180) divided by the horizontal tile span;
		// both truncate toward zero, and the pair is returned as {row, column}.
		int r, c, indeces[];

		r = (int) (Math.abs(GeoMath.latToY(90.0d) - lat) / TILEBOXHEIGHT / zoomScale);
		c = (int) (Math.abs(GeoMath.lonToX(-180d) - lon) / TILEBOXWIDTH / zoomScale);
		indeces = new int[] { r, c };
		return (indeces);
	}

	/**
	 * Centre in projected units; getCenterLatDeg and getCenterLonDeg convert it to degrees.
	 */
	public final double getCenterLat() {
		return (this.centerLat);
	}

	public final double getCenterLon() {
		return (this.centerLon);
	}

	private void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	/**
	 * Places the info button centred horizontally, 2 px above the previous-marker button when that
	 * exists or 2 px above the bottom edge otherwise; updateNavButtons moves it again when the nav
	 * buttons appear later.
	 */
	public final void addCommand(Image image, int cmdKey) {
		this.infoImage = image;
		// pointerReleased forwards taps on the info button only while infoKey is 48.
		this.infoKey = 48;
		infoRect = new Bounds(0, 0, this.infoImage.getWidth(), infoImage.getHeight());
		infoRect.posX = (bounds.width / 2) - (infoRect.width / 2);
		if (prevRect != null) {
			infoRect.posY = prevRect.posY - infoRect.height - 2;
		} else {
			infoRect.posY = bounds.posY + bounds.height - infoRect.height - 2;
		}
	}

	/**
	 * Picks the zoom arrow pair for the current level: one pair for levels 1 to 10, a different
	 * left image at 11 and a different right image at 0; at any other level the previous images
	 * are kept. Every fully opaque white pixel is then made transparent, and a failure at either
	 * step leaves whatever images were already set.
	 */
	private void loadButtonImages() {
		try {
			if (zoomLevel > 0 && zoomLevel < 11) {
				leftArrowImage = AppResources.getImage(94);
				rightArrowImage = AppResources.getImage(95);
			} else if (zoomLevel > 0 && zoomLevel == 11) {
				leftArrowImage = AppResources.getImage(96);
				rightArrowImage = AppResources.getImage(95);
			} else if (zoomLevel == 0) {
				leftArrowImage = AppResources.getImage(94);
				rightArrowImage = AppResources.getImage(97);
			}
			try {
				leftArrowImage = makeWhiteTransparent(leftArrowImage);
				rightArrowImage = makeWhiteTransparent(rightArrowImage);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			return;
		}

	}

	public final void setSoftKeyLabels(String[] data) {
		softKeyLabels = data;
	}

	public final String[] getSoftKeyLabels() {
		return (softKeyLabels);

	}


	/**
	 * Sizes the list from the item count: with 3 items and a character width of 8 the height is 3
	 * × 8 + 3 × 7 = 45 px, and the width is half the view. It is anchored at the cursor's drawn
	 * position; an existing list is moved and refilled instead of recreated. Showing it is left to
	 * menuOpen, which the select keys toggle.
	 */
	public final void showMenu(String[] items) {
		int height = (resources.getCharWidth(5) * items.length) + (items.length * 7);
		int width = 50 * bounds.width / 100;
		int x = cursor.getX() + offsetX;
		int y = cursor.getY() + offsetY;
		if (popupMenu == null) {
			popupMenu = new OptionList(items, 103, new Bounds(x, y, width, height),
					resources, 5, 7);
			popupMenu.setFontStyle(5);
			popupMenu.setRowGap(7);
		} else {
			popupMenu.setBounds(new Bounds(x, y, width, height));
			popupMenu.setItems(items);
		}
	}



	/**
	 * Places the marker in drawn pixel coordinates (clamped projection plus the current offset),
	 * adds it with its option components, and selects it with its balloon on when it falls inside
	 * the cursor's hit window, sized by the cursor image width. The nav buttons are refreshed
	 * last, which needs markers to be non-null, as it is by then.
	 */
	public final void addMarker(MapMarker mapMarker, Component[] options) {
		int pixelCoords[];

		pixelCoords = GeoMath.geoToPixelClamped(mapMarker.getLat(), mapMarker.getLon(), 
				centerLat, centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);

		// Offsets are included so marker positions match what panMap later shifts by the same
		// pixel deltas.
		mapMarker.setX(pixelCoords[0] + offsetX);
		mapMarker.setY(pixelCoords[1] + offsetY);

		if (markers == null) {
			Vector v = new Vector();
			v.addElement(mapMarker);
			markers = new PopupMenu(v, keyHandler, this);
			markers.addComponents(options, 0);
		} else {
			if (markers != null) {
				markers.addItem(mapMarker, options);
			}
		}

		// Only the new marker is tested, so index 0 means it hit; it is then the last entry in
		// markers.
		int markerIndex = hitTestNearby(cursor,
				new MapMarker[] { mapMarker }, cursor.getImage().getWidth());
		if (markerIndex >= 0) {
			markers.setSelectedIndex(markers.size() - 1);
			if (!markers.balloonEnabled) {
				markers.balloonEnabled = true;
			}
		}
		updateNavButtons();
	}

	/**
	 * Same placement and selection as addMarker, but the marker's popup is filled from text items,
	 * and the hit test goes through hitTestMarkers, whose window is the same.
	 */
	public final void addMarkerWithMenu(MapMarker marker, TextItem[] items, String[] labels) {
		int pixelCoords[];

		pixelCoords = GeoMath.geoToPixelClamped(marker.getLat(), marker.getLon(), 
				centerLat, centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);

		marker.setX(pixelCoords[0] + offsetX);
		marker.setY(pixelCoords[1] + offsetY);

		if (markers == null) {
			Vector v = new Vector();
			v.addElement(marker);
			markers = new PopupMenu(v, keyHandler, this);
			markers.refresh(items, null, 0);
		} else {
			if (markers != null) {
				markers.addItemWithOptions(marker, items, null);
			}
		}

		int markerIndex = hitTestMarkers(cursor, new MapMarker[] { marker }, cursor
				.getImage().getWidth());
		if (markerIndex >= 0) {
			markers.setSelectedIndex(markers.size() - 1);
			if (!markers.balloonEnabled) {
				markers.balloonEnabled = true;
			}
		}
		updateNavButtons();
	}

	/**
	 * Chooses the previous/next images from the selected index: both removed when the selection is
	 * the last marker and equals rangeStart, the start pair at index 0 or rangeStart, the end pair
	 * at the last index or rangeEnd, otherwise the middle pair. Requires markers to be set, and
	 * does nothing with fewer than two markers.
	 */
	public final void updateNavButtons() {
		if (markers.size() > 1) {
			int index = markers.getSelectedIndex();
			if (index == rangeStart && index == markers.size() - 1) {
				nextImage = null;
				prevImage = null;
				prevRect = null;
				nextRect = null;
			} else if (index == 0 || index == rangeStart) {
				nextImage = AppResources.getImage(100);
				prevImage = AppResources.getImage(99);
			} else if (index == markers.size() - 1 || index == rangeEnd) {
				nextImage = AppResources.getImage(98);
				prevImage = AppResources.getImage(101);
			} else {
				nextImage = AppResources.getImage(100);
				prevImage = AppResources.getImage(101);
			}
			int posX;
			int posY;
			// Layout is computed only while a rect is missing, so later image changes reuse the
			// first positions; the pair is centred, shifted 5 px left, with next 2 px right of
			// prev and both 2 px above the bottom edge.
			if (nextImage != null || prevImage != null) {
				if (prevRect == null || nextRect == null) {
					posX = bounds.width / 2 - (prevImage.getWidth() + nextImage.getWidth()) / 2 - 5;
					posY = bounds.posY + bounds.height - prevImage.getHeight() - 2;
					prevRect = new Bounds(posX, posY, prevImage.getWidth(), prevImage.getHeight());
					nextRect = new Bounds(posX + prevRect.width + 2, posY, nextImage.getWidth(),
							nextImage.getHeight());
				}
			}
			// Keeps the info button stacked 2 px above the nav buttons.
			if (prevRect != null && infoRect != null) {
				infoRect.posY = prevRect.posY - infoRect.height - 2;
			}
		}
	}

	/**
	 * Out-of-range indexes are ignored; otherwise the marker is selected, the buttons refreshed,
	 * the map moved so the cursor reaches it, and the canvas repainted.
	 */
	private void selectMarker(int index) {
		if (markers != null) {
			if (index >= 0 && index < markers.size()) {
				MapMarker item = markers.getItem(index);
				markers.setSelectedIndex(index);
				updateNavButtons();
				centerOnMarker(item);
				AppContext.getInstance().repaintCanvas();
			}
		}
	}

	/**
	 * Also kept for the option list, whose selection handleKey reports to it when the menu closes.
	 */
	public final void setListener(ListListener2 listener) {
		if (markers != null) {
			markers.setListener(listener);
		}
		this.listener = listener;
	}

	/**
	 * Pan all the markers.
	 */
	private void panMap(int xDistance, int yDistance) {
		MapMarker marker;
		// Shifts stored pixel positions only, without reprojecting, so callers pass the same
		// deltas they applied to the offset; afterwards whichever marker now lies under the cursor
		// is selected.
		int s = markers.size();
		for (int i = 0; i < s; i++) {
			marker = markers.getItem(i);
			marker.setX(marker.getX() + xDistance);
			marker.setY(marker.getY() + yDistance);

		}
		updateMarkerSelection();

	}

	/**
	 * Reposition all markers to their pixel position in the current view.
	 */
	private void repositionMarkers() {
		MapMarker marker;
		int pixelCoords[];
		// Uses the clamped projection plus the offset, the same rule addMarker applies, so
		// positions agree after a rebuild or zoom change.
		for (int i = 0, s = markers.size(); i < s; i++) {
			marker = markers.getItem(i);
			pixelCoords = GeoMath.geoToPixelClamped(marker.getLat(), marker.getLon(), 
					this.centerLat, this.centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
			marker.setX(pixelCoords[0] + offsetX);
			marker.setY(pixelCoords[1] + offsetY);
		}
		updateMarkerSelection();
	}

	/**
	 * Selects the first marker inside a 5 px hit window below the cursor and shows its balloon;
	 * with no hit the balloon is hidden but the previous selection stays.
	 */
	private void updateMarkerSelection() {
		int mIndex = hitTestNearby(this.cursor, markers.getItems(), //
				5);

		if (mIndex >= 0) {
			markers.setSelectedIndex(mIndex);
			markers.balloonEnabled = true;
		} else {
			markers.balloonEnabled = false;
		}
	}

	/**
	 * The window runs from radius/2 pixels left to radius pixels right of the cursor, and from the
	 * cursor down to radius pixels below it; for radius 20 a marker 5 px left and 15 px below
	 * matches, one 12 px left does not. The cursor uses the unclamped projection and markers the
	 * clamped one; the first match in array order wins and -1 means none.
	 */
	private int hitTestNearby(MapMarker cursor, MapMarker[] markers, int radius) {
		int px[] = GeoMath.geoToPixel(cursor.getLat(), cursor.getLon(), 
				centerLat, centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
		int mx[];
		for (int i = 0; i < markers.length; i++) {
			mx = GeoMath.geoToPixelClamped(markers[i].getLat(), markers[i].getLon(), 
					centerLat, centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
			if (mx[0] >= px[0] - (radius / 2) && mx[0] <= px[0] + (radius)) {
				if (mx[1] >= px[1] && mx[1] <= px[1] + (radius)) {
					return (i);
				}
			}
		}
		return (-1);
	}


	/**
	 * Lays out a rows × columns grid centred on centerLat/centerLon, reuses cached images, queues
	 * downloads for the rest, then moves the cursor back to the centre and reprojects markers. It
	 * appends to tiles without clearing them, so callers other than the constructor run clearTiles
	 * first.
	 */
	private void rebuildTiles() {

		double halfW = 0;
		double halfH = 0;

		double tempLat;
		double tempLon;
		double centerNorth;
		double centerWest;
		double centerSouth;
		double centerEast;


		// ensure the present tasks are cleared.
		TaskManager.getInstance().clearAll();

		// center the map about the center lat/lon
		int mapWidth=TILEBOXWIDTH*this.tileColCount;
		int mapHeight=TILEBOXHEIGHT*this.tileRowCount;

		int rowCenter;
		int colCenter;

		offsetX = bounds.posX;
		offsetY = bounds.posY;
		// When the grid is larger than the view it is shifted back by half the overflow; with 3
		// rows of 130 px in a 320 px view starting at 0, offsetY becomes (320 - 390) / 2 = -35.
		if (mapWidth > bounds.posX + bounds.width) {
			offsetX += (bounds.posX + bounds.width - mapWidth) / 2;
		}
		if (mapHeight > bounds.posY + bounds.height) {
			offsetY += (bounds.posY + bounds.height - mapHeight) / 2;
		}

		this.tileLatSpan = (TILEBOXHEIGHT*zoomScales[zoomLevel]);
		this.tileLonSpan = (TILEBOXWIDTH*zoomScales[zoomLevel]);

		GeoRegion gr;

		if (tiles == null) {
			tiles = new Vector();
		}
		// Middle tile index, the floor of half the count; 3 rows give row 1, so rows 0, 1 and 2
		// sit one tile span above, at and one span below the centre in projected Y.
		rowCenter = (int) Math.floor(tileRowCount / 2.0);
		colCenter = (int) Math.floor(tileColCount / 2.0);

		GeoRegion temp;
		Vector tilesNeeded = new Vector();


		for (int r = 0; r < tileRowCount; r++) {
			for (int c = 0; c < tileColCount; c++) {
				// Projected Y is reduced as the row index grows and longitude increased per
				// column; the tile centre stays in projected units while its four edges are
				// converted back to degrees.
				tempLat=centerLat-tileLatSpan*(r-rowCenter);
				tempLon=centerLon+tileLonSpan*(c-colCenter);
				halfW = tileLonSpan / 2.0d;
				halfH = tileLatSpan / 2.0d;
				centerNorth = GeoMath.yToLat(tempLat +halfH ); 
				centerWest = GeoMath.xToLon(tempLon -halfW);
				centerSouth = GeoMath.yToLat(tempLat -halfH);
				centerEast = GeoMath.xToLon(tempLon +halfW);


				gr = new GeoRegion(tempLat, tempLon, centerNorth, centerWest, centerSouth, centerEast);

				latLonToTileIndex(tempLat, tempLon, zoomScales[zoomLevel]);
				gr.zoom = zoomScales[zoomLevel];

				// xCoord/yCoord are the tile's top-left corner in map pixels, without the offset.
				int pixelCoords[]=GeoMath.geoToPixelClamped(gr.topLeftLat, gr.topLeftLon, this.centerLat, this.centerLon,
						zoomScales[zoomLevel],bounds.width,bounds.height);
				gr.xCoord=pixelCoords[0];
				gr.yCoord=pixelCoords[1];

				// check if this tile is already downloaded
				if (tileCache.countTiles(zoomScales[zoomLevel]) > 0) {
					if ((temp = tileCache.findTile(gr)) != null && temp.tileImage != null) {
						gr.tileImage = temp.tileImage;
					} else {
						tilesNeeded.addElement(gr);
					}
				} else {
					tilesNeeded.addElement(gr);
				}

				tiles.addElement(gr);

				// set the first tile
				if (r == 0 && c == 0) {
					firstTile = new GeoRegion(gr.centerLat, gr.centerLon,//
							gr.topLeftLat, gr.topLeftLon,//
							gr.bottomRightLat, gr.bottomRightLon);
					firstTile.xCoord = gr.xCoord;
					firstTile.yCoord = gr.yCoord;
				}
				// set the last tile
				else if (r == tileRowCount - 1 && c == tileColCount - 1) {
					lastTile = new GeoRegion(gr.centerLat, gr.centerLon, //
							gr.topLeftLat, gr.topLeftLon, //
							gr.bottomRightLat, gr.bottomRightLon);
					lastTile.xCoord = gr.xCoord;
					lastTile.yCoord = gr.yCoord;
				}
			}// for each column
		}// for each row

		// reset the cursor
		cursor.setLat(centerLat);
		cursor.setLon(centerLon);
		int pixelCoords[]=GeoMath.geoToPixel(cursor.getLat(),cursor.getLon(), 
				centerLat, centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
		cursor.setX(pixelCoords[0]);
		cursor.setY(pixelCoords[1]);

		int tileNeededSize=tilesNeeded.size();
		// When nothing was cached the whole grid goes out as one rows × columns block; when only
		// some tiles are missing they are sent as runs along rows, matching the row-major order
		// they were added in.
		if (tileNeededSize == tileRowCount * tileColCount) {
			requestTiles(tilesNeeded, tileRowCount, tileColCount);
		} else if (tileNeededSize > 0) {
			requestTilesGroupedByRow(tilesNeeded);
		}

		if (markers != null) {
			repositionMarkers();
		}


	}

	
	/**
	 * Used by panDown: when the cursor is more than half a view height below the bottom of
	 * firstTile, drops tiles whose bottom edge has a larger projected Y than the cursor and lies
	 * over half a view height above it, then moves firstTile one tile row toward the cursor in
	 * degrees, projected units and pixels.
	 */
	private void trimTopRow() {
		GeoRegion gr;
		double cornerLat;
		int distance = 0;
		
		distance=cursor.getY()-(firstTile.yCoord+TILEBOXHEIGHT);
	
		if (distance > bounds.height / 2) {
	
			for (int c = 0; c < tiles.size(); c++) {
	
				gr = (GeoRegion) tiles.elementAt(c);
				cornerLat = GeoMath.latToY(gr.bottomRightLat);
	
				if (cornerLat > cursor.getLat()) {
					distance=cursor.getY()-(gr.yCoord+TILEBOXHEIGHT);
					if(distance>bounds.height/2){
						tiles.removeElementAt(c);
						// Stepping back after a removal keeps the element that moved into slot c
						// from being skipped.
						c--;
					}
				}
			}
			firstTile.topLeftLat=GeoMath.yToLat(GeoMath.latToY(firstTile.topLeftLat) - this.tileLatSpan);
			
			firstTile.bottomRightLat=GeoMath.yToLat(GeoMath.latToY(firstTile.bottomRightLat) - this.tileLatSpan);
			
			firstTile.centerLat = firstTile.centerLat - this.tileLatSpan;
			
			firstTile.yCoord=firstTile.yCoord+TILEBOXHEIGHT;
			
		}
	
	}

	
	/**
	 * Used by panUp, mirroring trimTopRow: when lastTile's top is over half a view height below
	 * the cursor, drops tiles whose top edge has a smaller projected Y than the cursor and lies
	 * over half a view height below it, then moves lastTile one row toward the cursor.
	 */
	private void trimBottomRow(){
		GeoRegion gr;
		double cornerLat;
		int distance = 0;
	
		distance=lastTile.yCoord-cursor.getY();
		if (distance > bounds.height / 2) {
	
			for (int c = 0; c < tiles.size(); c++) {
	
				gr = (GeoRegion) tiles.elementAt(c);
				cornerLat = GeoMath.latToY(gr.topLeftLat);
				if (cornerLat < cursor.getLat()) {
						distance=gr.yCoord-cursor.getY();
						if (distance > bounds.height / 2) {
	
							tiles.removeElementAt(c);
							c--;
	
						}
				} // end if
			} // end column for
			
			lastTile.topLeftLat=GeoMath.yToLat(GeoMath.latToY(lastTile.topLeftLat) + this.tileLatSpan);
			
			lastTile.bottomRightLat=GeoMath.yToLat(GeoMath.latToY(lastTile.bottomRightLat) + this.tileLatSpan);
	
			lastTile.centerLat = lastTile.centerLat + this.tileLatSpan;
			
			lastTile.yCoord=lastTile.yCoord-TILEBOXHEIGHT;
		}
	
	}

	
	/**
	 * Used by panRight: when the cursor is over half a view width right of firstTile's right edge,
	 * drops tiles whose right edge has a smaller projected X than the cursor and lies more than
	 * half a view width to its left, then moves firstTile one column toward the cursor.
	 */
	private void trimLeftColumn() {
		GeoRegion gr;
		double cornerLon;
		int distance = 0;
	
		distance=cursor.getX()-(firstTile.xCoord+TILEBOXWIDTH);
		if (distance > bounds.width/2) {
	
			for (int c = 0; c < tiles.size(); c++) {
	
				gr = (GeoRegion) tiles.elementAt(c);
				cornerLon = GeoMath.lonToX(gr.bottomRightLon);
				if (cornerLon < cursor.getLon()) {
					distance=cursor.getX()-(gr.xCoord+TILEBOXWIDTH);
					if (distance > bounds.width/2) {
						tiles.removeElementAt(c);
						c--;
					}
				}
	
			}
			
			firstTile.topLeftLon=GeoMath.xToLon(GeoMath.lonToX(firstTile.topLeftLon) + this.tileLonSpan);
			
			firstTile.centerLon = firstTile.centerLon + this.tileLonSpan;
			
			firstTile.bottomRightLon=GeoMath.xToLon(GeoMath.lonToX(firstTile.bottomRightLon) + this.tileLonSpan);
			
			firstTile.xCoord=firstTile.xCoord+TILEBOXWIDTH;
	
		}
	}

	/**
	 * Used by panLeft: when lastTile's left edge is over half a view width right of the cursor,
	 * drops tiles that start at a larger projected X than the cursor and more than half a view
	 * width to its right, then moves lastTile one column toward the cursor. Tiles whose xCoord is
	 * exactly 0 are kept.
	 */
	private void trimRightColumn() {
		GeoRegion gr;
		
		double cornerLon;
		double cornerLat;
		int distance = 0;
	
		cornerLat = GeoMath.latToY(firstTile.topLeftLat);
		distance=(int)GeoMath.pixelDistance(centerLat, centerLon, cornerLat,
				GeoMath.lonToX(firstTile.topLeftLon), cornerLat, GeoMath.lonToX(lastTile.bottomRightLon), //
				zoomScales[zoomLevel],bounds.width,bounds.height);
	
		distance = lastTile.xCoord - cursor.getX();
		if (distance > bounds.width / 2) {
			for (int c = 0; c < tiles.size(); c++) {
	
				gr = (GeoRegion) tiles.elementAt(c);
				cornerLon = GeoMath.lonToX(gr.topLeftLon);
				if (cornerLon > cursor.getLon()) {
					if (gr.xCoord != 0) {
						distance=gr.xCoord-cursor.getX();
						if (distance > bounds.width / 2) {

							tiles.removeElementAt(c);
							c--;
						}
					}
				} // end if
			} // end column for
			lastTile.topLeftLon=GeoMath.xToLon(GeoMath.lonToX(lastTile.topLeftLon) - this.tileLonSpan);
			
			lastTile.centerLon = lastTile.centerLon - this.tileLonSpan;
			
			lastTile.bottomRightLon=GeoMath.xToLon(GeoMath.lonToX(lastTile.bottomRightLon) - this.tileLonSpan);
			
			lastTile.xCoord=lastTile.xCoord-TILEBOXWIDTH;
			
		} //end if
	
	}

	/**
	 * Sends one download request for a rows × columns block described by its first tile. The
	 * lat/lon sent is the block centre, found by moving half the block height and width from that
	 * tile's top-left corner in projected units; for a 1 × 3 row that is half a tile down and one
	 * and a half tiles east. At most three downloads run at once, and the loading badge is shown.
	 */
	private void requestTiles(Vector tiles, int rows, int cols) {

		int requestSize = rows * cols;
		String urlStr = null;
		double halfW;
		double halfH;

		double topLeft[] = new double[2];

		// get the center of the whole requested block from its upper left tile
		GeoRegion firstTile = (GeoRegion) tiles.elementAt(0);
		halfW = (cols*(this.tileLonSpan)) / 2.0d;
		halfH = (rows*(this.tileLatSpan)) / 2.0d;

		topLeft[0] = GeoMath.yToLat(GeoMath.latToY(firstTile.topLeftLat) - halfH);
		topLeft[1] = GeoMath.xToLon(GeoMath.lonToX(firstTile.topLeftLon) + halfW);


		StringBuffer url_sb = null;

		for (int c = 0; c < tiles.size(); c++) {
			tiles.elementAt(c);
			TaskManager.getInstance();
		}

		// The query carries the centre, zoomLevel + 1 as radius, the tile pixel size and the block
		// shape, e.g. rows=1&cols=3 for a three-tile row.
		String servletURI = AppResources.getString(AppResources.baseUrl) + "map?mapType=&lat=";

		url_sb = new StringBuffer(servletURI);
		url_sb.append(topLeft[0]);
		url_sb.append("&lon=");
		url_sb.append(topLeft[1]);
		url_sb.append("&radius=");
		url_sb.append(zoomLevel + 1);
		url_sb.append("&width=");
		url_sb.append(TILEBOXWIDTH);
		url_sb.append("&height=");
		url_sb.append(TILEBOXHEIGHT);
		url_sb.append("&rows=");
		url_sb.append(rows);
		url_sb.append("&cols=");
		url_sb.append(cols);
		url_sb.append("&format=tiles");

		urlStr = url_sb.toString();

		
		DownloadRequest rt = new DownloadRequest(urlStr, null, this, "GET", tiles);
		// The request keeps the tile vector and the expected image count, rows × columns.
		rt.imageCount = requestSize;
		if (downloader == null) {
			downloader = TaskManager.getInstance();
		}
		downloader.setMaxRunning(3);
		downloader.addTask(rt);
		// A refresh timer is started only after more than three downloads have finished and while
		// neither timer nor task exists.
		if (downloader.countFinished() > 3) {
			if (timer == null && timerTask == null) {
				timer = new Timer();
				timerTask = new RefreshTask(this);
				timer.schedule(timerTask, 0L);
			}
		}

		loadingVisible = true;
		// The badge is sized once from its text and placed 10 px from the right edge and 10 px
		// below the left zoom arrow, so leftArrowRect must already exist.
		if (this.loadingRect == null) {
			Font f = FontFactory.getFont(29);
			int width = f.stringWidth(AppResources.getString(259));
			loadingRect = new Bounds();
			loadingRect.posX = bounds.width-width-10;
			loadingRect.posY =leftArrowRect.posY + leftArrowRect.height+10;
			loadingRect.width = width;
			loadingRect.height = f.getHeight();
		}
	}

	/**
	 * With 13 scales this is 11, the highest level the zoom keys reach.
	 */
	public static int getMaxZoom() {
		return (zoomScales.length - 2);
	}

	/**
	 * Draws in layers, each over the previous: background, tiles, cursor, route, zoom arrows, info
	 * button, soft-key bars, loading badge, marker nav buttons and markers, and the option list
	 * last. Tiles, cursor and route are shifted by offsetX/offsetY, while buttons and labels use
	 * fixed screen positions.
	 */
	public final void paint(Graphics g) {

		GeoRegion gr;
		g.setColor(16777215);
		g.setClip(bounds.posX, bounds.posY, bounds.width, bounds.height);
		g.fillRect(bounds.posX, bounds.posY, bounds.width, bounds.height);

		int sx = offsetX, sy = offsetY;

		if (tiles != null && tiles.size() > 0) {

			for (int c = 0; c < tiles.size(); c++) {

				gr = (GeoRegion) tiles.elementAt(c);
				if (gr.tileImage != null) {
					g.drawImage(gr.tileImage, gr.xCoord + sx, gr.yCoord + sy, 0);
				} else {
					g.drawImage(logoImage, //
							gr.xCoord + (logoImage.getWidth() / 2) + sx,//
							gr.yCoord + (logoImage.getHeight() / 2) + sy, 0);
				}
			}

		}

		// The cursor image is drawn centred on its point.
		if (cursor != null && cursor.getImage() != null) {
			g.drawImage(cursor.getImage(), cursor.getX() + offsetX, cursor.getY() + offsetY,//
					Graphics.HCENTER | Graphics.VCENTER);
		}

		if (this.routeOverlay != null) {
			this.routeOverlay.drawRoute(g, offsetX, offsetY);
		}

		if (this.leftArrowImage != null && leftArrowRect != null) {
			g.drawImage(leftArrowImage, leftArrowRect.posX, leftArrowRect.posY, 0);
		}
		if (this.rightArrowImage != null && rightArrowRect != null) {
			g.drawImage(rightArrowImage, rightArrowRect.posX, rightArrowRect.posY, 0);
		}

		if (this.infoImage != null) {
			g.drawImage(infoImage, infoRect.posX, infoRect.posY, 0);
		}
		
		if (softKeyLabels != null) {

			Graphics gfx = g;
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			gfx.setFont(f);
			gfx.setColor(0, 0, 0);
			// Bars are one and a half font heights tall; with a 12 px font that is 18 px, and the
			// label text starts 12 + 3 = 15 px above the bottom edge.
			int barHeight = f.getHeight() + (f.getHeight() / 2);

			if (softKeyLabels != null) {
				int labelWidth = 0;
				if (softKeyLabels[0] != null) {
				   labelWidth = f.stringWidth(softKeyLabels[0]);
					gfx.setColor(255, 255, 255);
					// The rect object is reused across paints, so pointerReleased keeps testing
					// the same instance with updated values.
					if(leftLabelRect==null){
					leftLabelRect = new Bounds(bounds.posX,
								bounds.posY + bounds.height - barHeight, labelWidth + 10, barHeight);
					}
					else{
						leftLabelRect.set(bounds.posX,
								bounds.posY + bounds.height - barHeight, labelWidth + 10, barHeight);
					}
					gfx.fillRect(leftLabelRect.posX, leftLabelRect.posY, leftLabelRect.width,
							leftLabelRect.height);
					gfx.setColor(0, 0, 0);
					gfx.drawRect(leftLabelRect.posX, leftLabelRect.posY, leftLabelRect.width,
							leftLabelRect.height);

					gfx.drawString(softKeyLabels[0], 5, bounds.posY + bounds.height - f.getHeight()
							- (f.getHeight() / 4), 0);
				}
				if (softKeyLabels[2] != null) {
					labelWidth = f.stringWidth(softKeyLabels[2]);

					gfx.setColor(255, 255, 255);
					if(rightLabelRect==null){
				      rightLabelRect=new Bounds(bounds.width - labelWidth - 10, bounds.posY + bounds.height
									- barHeight, labelWidth + 10, barHeight);
					}
					else{
						rightLabelRect.set(bounds.width - labelWidth - 10, bounds.posY + bounds.height
								- barHeight, labelWidth + 10, barHeight);
					}
					gfx.fillRect(rightLabelRect.posX,rightLabelRect.posY, rightLabelRect.width,
							rightLabelRect.height);
					gfx.setColor(0, 0, 0);
					gfx.drawRect(rightLabelRect.posX,rightLabelRect.posY, rightLabelRect.width,
							rightLabelRect.height);

					gfx.drawString(softKeyLabels[2], bounds.width - labelWidth - 5, bounds.posY
							+ bounds.height - f.getHeight() - (f.getHeight() / 4),
							0);
				}
			}
		}

		if (loadingVisible) {
			g.setFont(FontFactory.getFont(29));
			g.setColor(0x0);
			g.fillRoundRect(loadingRect.posX - 5, loadingRect.posY - 5, loadingRect.width+10,
					loadingRect.height+10, 10, 10);
			g.setColor(0xFFFFFF);
			g.drawString(AppResources.getString(259), loadingRect.posX,
					loadingRect.posY, 0);
		}


		if (markers != null) {

			if (nextImage != null) {
				g.drawImage(nextImage, nextRect.posX, nextRect.posY, 0);
			}
			if (prevImage != null) {
				g.drawImage(prevImage, prevRect.posX, prevRect.posY, 0);
			}
			markers.paintItems(g);

			markers.paint(g);

		}


		// The option list gets a two-pixel black frame and a white background, clipped to 3 px
		// around it, and is forced into focus before painting.
		if (menuOpen && popupMenu != null) {
			g.setClip(popupMenu.getBounds().posX - 3, popupMenu.getBounds().posY - 3,
					popupMenu.getBounds().width + 6, popupMenu.getBounds().height + 6);

			g.setColor(0);
			g.drawRect(popupMenu.getBounds().posX - 2, popupMenu.getBounds().posY - 2,
					popupMenu.getBounds().width + 4, popupMenu.getBounds().height + 4);

			g.drawRect(popupMenu.getBounds().posX - 1, popupMenu.getBounds().posY - 1,
					popupMenu.getBounds().width + 2, popupMenu.getBounds().height + 2);

			g.setColor(0xFFFFFF);
			g.fillRect(popupMenu.getBounds().posX, popupMenu.getBounds().posY,
					popupMenu.getBounds().width, popupMenu.getBounds().height + 1);
			popupMenu.setFocused(true);
			popupMenu.paint(g);
		}

		// The clip is reset to the view's size starting at 0,0, not at bounds.posX/posY.
		g.setClip(0, 0, bounds.width, bounds.height);
	}

	/**
	 * Gives markers the key first, then the open option list; while the marker popup is open every
	 * other key is swallowed. Only those consumers and closing the menu return true; pans, zooms
	 * and marker steps fall through to false, so pointerReleased then also passes soft keys on to
	 * keyHandler.
	 */
	public final boolean handleKey(int keyCode, int type) {

		if (markers != null) {
			if (markers.handleKey(keyCode, type)) {
				return true;
			}
		}

		if (popupMenu != null && menuOpen) {
			if (this.popupMenu.handleKey(keyCode, type)) {
				return true;
			}
		}
		
		if (markers != null) {
			if (markers.open) {
				return true;
			}
		}

		switch (keyCode) {
		case -7:
			if (menuOpen) {
				menuOpen = false;
				return true;
			}
			return false;
		// The select keys toggle the option list; closing it reports the choice to listener.
		case -6:
		case -5:
			if (popupMenu != null) {
				if (menuOpen) {
					menuOpen = false;
					listener.onSelect(popupMenu);
				} else {
					menuOpen = true;
				}
			}
			break;
		// Each direction key pans 5 px; the pan methods load and trim tiles as needed.
		case -4:
		case 39:
			panRight(5);
			break;
		case -3:
		case 37:
			panLeft(5);
			break;
		case -2:
		case 40:
			panDown(5);
			break;
		case -1:
		case 38:
			panUp(5);
			break;
		case 49:
		case 114:
			// Zoom steps are bounded by 0 and 11; each step rebuilds the grid at the new scale.
			if (zoomLevel < 11) {
				zoomLevel++;
				rebuildForZoom();
			}
			break;
		case 51:
		case 121:
			if (zoomLevel > 0) {
				zoomLevel--;
				rebuildForZoom();
			}
			break;
		case 52:
		case 102:
			// select the previous marker, or bring the selected one back into view
			if (markers != null) {
				int size = markers.size();
				int index = markers.getSelectedIndex();

				// Range limits default lazily to the whole marker list. With 4 markers and index 2
				// the previous key selects 1; at rangeStart it instead recentres on the current
				// marker when that lies outside the cursor's hit window.
				if (rangeStart == -1) {
					rangeStart = 0;
				}
				if (rangeEnd == -1) {
					rangeEnd = size - 1;
				}

				if (index > rangeStart && index <= rangeEnd) {
					index--;
					markers.setSelectedIndex(index);
					updateNavButtons();
					centerOnMarker(markers.getItem(index));
				} else if (hitTestNearby(cursor,//
						new MapMarker[] { markers.getItem(markers.getSelectedIndex()) },//
						cursor.getImage().getWidth()) == -1) {

					selectMarker(markers.getSelectedIndex());
				}
			}
			break;
		case 54:
		case 104:
			// select the next marker, or bring the selected one back into view
			if (markers != null) {
				int size = markers.size();
				int index = markers.getSelectedIndex();
				// The next key mirrors the previous one: with 4 markers and index 2 it selects 3,
				// and at rangeEnd it only recentres.
				if (rangeEnd == -1) {
					rangeEnd = size - 1;
				}
				if (rangeStart == -1) {
					rangeStart = 0;
				}
				if (index >= rangeStart && index < rangeEnd) {
					index++;
					markers.setSelectedIndex(index);
					updateNavButtons();
					centerOnMarker(markers.getItem(index));
				} else if (hitTestNearby(cursor,//
						new MapMarker[] { markers.getItem(markers.getSelectedIndex()) },//
						cursor.getImage().getWidth()) == -1) {

					selectMarker(markers.getSelectedIndex());
				}
			}
			break;
		default:
			break;
		}
		return (false);
	}

	/**
	 * Keeps the cursor's spot across a zoom change: recentres on the tile under the cursor,
	 * rebuilds at the new zoomLevel (which also moves the cursor to the centre), pans back to the
	 * old cursor position, then reprojects the route and markers and reloads the zoom arrows. The
	 * whole sequence is synchronized on this view.
	 */
	private void rebuildForZoom() {

		synchronized (this) {
			// remember the cursors former map position
			MapMarker cursorDup = new MapMarker();
			cursorDup.setLat(cursor.getLat());
			cursorDup.setLon(cursor.getLon());
			GeoRegion oldGr = null;
			// go to the center of the current tile
			try {
				// If no tile contains the cursor the lookup yields null, the exception is printed
				// and the centre stays as it was.
				oldGr = findTileAt(cursor);
				centerLat = oldGr.centerLat;
				centerLon = oldGr.centerLon;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// clear the tiles for the new zoom
			clearTiles();
	
			// rebuild tiles
			rebuildTiles();
			// pan back to the position of the cursor before the zoom
			if (cursorDup.getLat() != cursor.getLat() || cursorDup.getLon() != cursor.getLon()) {

				// cursorDup holds projected units; they are turned back into degrees before
				// panToMarker.
				cursorDup.setLat(GeoMath.yToLat(cursorDup.getLat()));

				cursorDup.setLon(GeoMath.xToLon(cursorDup.getLon()));
				panToMarker(cursorDup);
			}
			// redraw the route
			if (this.routeOverlay != null) {
				// Route points are reprojected from the stored geo points to pixels at the new
				// scale.
				MapMarker points[] = new MapMarker[routeOverlay.points.length];
				int pointsXY[];
				for (int c = 0; c < points.length; c++) {

					pointsXY = GeoMath.geoToPixelClamped(routeOverlay.points[c].getLat(),
							routeOverlay.points[c].getLon(), centerLat, centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
					points[c] = new MapMarker(pointsXY[0], pointsXY[1]);

				}
				this.routeOverlay.putPath(zoomScales[zoomLevel], points);
				this.routeOverlay.setZoom(zoomScales[zoomLevel]);
			}
			if (markers != null) {
				repositionMarkers();
			}
			loadButtonImages();
		}
	}
	
	/**
	 * Empties tiles in place; firstTile and lastTile keep their old values until rebuildTiles sets
	 * them again.
	 */
	private void clearTiles(){
		if (tiles != null && tiles.size() > 0) {
			tiles.removeAllElements();
		}
	}

	/**
	 * Projected units per pixel at the current level.
	 */
	public final double getZoomScale() {
		return (zoomScales[zoomLevel]);
	}

	/**
	 * Splits tiles into runs where each tile is directly south of the one before it
	 * (areTilesAdjacent direction 2) and requests each run as an n × 1 block, lone tiles as 1 × 1.
	 * Only neighbours in list order are compared: with A, B, C adjacent and then E apart, A-B and
	 * B-C grow the run, and C-E sends the 3 × 1 run followed by E alone. An empty vector sends
	 * nothing.
	 */
	private void requestTilesGroupedByColumn(Vector tiles) {
		int size = tiles.size();

		if (size == 1) {
			requestTiles(tiles, size, 1);
		} else {

			Vector group ;
			Vector single;
			GeoRegion t1;
			GeoRegion t2;
			group = new Vector();

			for (int r = 0; r < size - 1; r++) {

				t1 = (GeoRegion) tiles.elementAt(r);
				t2 = (GeoRegion) tiles.elementAt(r + 1);
				if (areTilesAdjacent(t1, t2, 2)) {
					if (group.size() == 0) {
						group.addElement(t1);
					}
					group.addElement(t2);
					// The last pair closes an open run here, since the loop stops one element
					// before the end.
					if (r == size - 2) {
						requestTiles(group, group.size(), 1);
					}
				} else {
					if (group.size() > 0) {
						requestTiles(group, group.size(), 1);
						group = new Vector();
						if (r == size - 2) {
							single = new Vector();
							single.addElement(t2);
							requestTiles(single, 1, 1);
						}
					} else {
						single = new Vector();
						single.addElement(t1);
						requestTiles(single, 1, 1);
						if (r == size - 2) {
							single = new Vector();
							single.addElement(t2);
							requestTiles(single, 1, 1);
						}
					}
				}
			}
		}
	}




	/**
	 * The same grouping as requestTilesGroupedByColumn, but a run is tiles each one step further east, sent as 1 x
	 * n blocks.
	 */
	private void requestTilesGroupedByRow(Vector tiles) {
		// Used by rebuildTiles and the vertical pans; a single tile is sent as a 1 × 1 block.
		int size = tiles.size();

		if (size == 1) {
			requestTiles(tiles, 1, tiles.size());
		} else {

			Vector group ;
			Vector single;
			GeoRegion t1;
			GeoRegion t2;
			group = new Vector();

			for (int r = 0; r < size - 1; r++) {

				t1 = (GeoRegion) tiles.elementAt(r);
				t2 = (GeoRegion) tiles.elementAt(r + 1);
				if (areTilesAdjacent(t1, t2, 1)) {
					if (group.size() == 0) {
						group.addElement(t1);
					}
					group.addElement(t2);
					if (r == size - 2) {
						requestTiles(group, 1, group.size());
					}
				} else {
					if (group.size() > 0) {
						requestTiles(group, 1, group.size());
						group = new Vector();
						if (r == size - 2) {
							single = new Vector();
							single.addElement(t2);
							requestTiles(single, 1, 1);
						}
					} else {
						single = new Vector();
						single.addElement(t1);
						requestTiles(single, 1, 1);
						if (r == size - 2) {
							single = new Vector();
							single.addElement(t2);
							requestTiles(single, 1, 1);
						}
					}
				}
			}
		}

	}

	/**
	 * Checks whether tile2 is the neighbour of tile1, shifted one tile in longitude
	 * (direction 1) or one tile in latitude (direction 2).
	 */
	private boolean areTilesAdjacent(GeoRegion tile1, GeoRegion tile2, int direction) {

		// Builds the region the neighbour would have by shifting the corners in projected units
		// and converting back to degrees, since corners are stored in degrees and the centre in
		// projected units; the answer is whatever matchesCorners returns, and any other direction
		// gives false.
		boolean matching = false;
		GeoRegion temp = null;
		double tempLat, tempLon;
		double temp1Lat, temp1Lon;
		double temp2Lat, temp2Lon;
		switch (direction) {

		case 1:
			tempLon = tile1.centerLon + (this.tileLonSpan);
			temp1Lat = tile1.topLeftLat;
			temp1Lon = GeoMath.lonToX(tile1.topLeftLon);
			temp1Lon = temp1Lon + this.tileLonSpan;
			temp1Lon = GeoMath.xToLon(temp1Lon);

			temp2Lat = tile1.bottomRightLat;
			temp2Lon = GeoMath.lonToX(tile1.bottomRightLon);
			temp2Lon = temp2Lon + this.tileLonSpan;
			temp2Lon = GeoMath.xToLon(temp2Lon);

			temp = new GeoRegion(tile1.centerLat,  tempLon, //
					temp1Lat,temp1Lon,temp2Lat, temp2Lon);
			matching = tile2.matchesCorners(temp);
			break;
		case 2:

			tempLat = tile1.centerLat - (this.tileLatSpan);
			temp1Lat = GeoMath.latToY(tile1.topLeftLat);
			temp1Lat = temp1Lat - this.tileLatSpan;
			temp1Lat = GeoMath.yToLat(temp1Lat);

			temp2Lat = GeoMath.latToY(tile1.bottomRightLat);
			temp2Lat = temp2Lat - this.tileLatSpan;
			temp2Lat = GeoMath.yToLat(temp2Lat);

			temp = new GeoRegion(tempLat, tile1.centerLon, temp1Lat, tile1.topLeftLon,
					temp2Lat, tile1.bottomRightLon);
			matching = tile2.matchesCorners(temp);
			break;
		default:
			break;
		}


		return (matching);
	}

	

	/**
	 * Moves the cursor up by pixelValue in map pixels and the drawn map down by the same amount,
	 * recomputing the cursor's geo position from its new pixel point. When the cursor comes within
	 * half a view height of the grid's top edge, a row is built above firstTile across the grid's
	 * width, cached images are reused, missing ones requested, and rows far below are trimmed.
	 * Markers are shifted last.
	 */
	private void panUp( int pixelValue) {
		Vector tilesNeeded = null;
		int yDistance=0;
		this.offsetY+=pixelValue;
		yDistance=cursor.getY()-pixelValue;
		
		double xy[]=GeoMath.pixelToGeo(cursor.getX(),yDistance, this.centerLat, 
					this.centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
		
		cursor.setLat(xy[0]);
		cursor.setLon(xy[1]);
		cursor.setY(yDistance);
		yDistance=this.distanceToEdge(this.cursor,1);
		
		
		if (bounds.height/2 > yDistance) {
			int pixelDistance=0;
			int numTiles=0;
			
			double startLon=GeoMath.lonToX(this.firstTile.topLeftLon);
			// The new row's top edge is one tile span above the current top edge.
			double startLat=GeoMath.latToY(this.firstTile.topLeftLat)+tileLatSpan;
			
			pixelDistance = (int) GeoMath.pixelDistance(centerLat, centerLon, //
					 startLat,startLon, startLat, 
					 GeoMath.lonToX(this.lastTile.bottomRightLon), zoomScales[zoomLevel],bounds.width,bounds.height);
			
			// The tile count comes from the grid's pixel width; a 240 px wide grid gives 240 / 80
			// = 3 tiles.
			numTiles=pixelDistance/TILEBOXWIDTH;
				
			double tileLon;
			double markerLat;
			double markerLon;
			
			GeoRegion r = null;
			GeoRegion cached;
			int pixelCoords[];
			tilesNeeded = new Vector();
			for (int c = 0; c < numTiles; c++) {
				
				tileLon = startLon + (c * this.tileLonSpan);
				markerLat = startLat - this.tileLatSpan / 2.0;
				markerLon = tileLon + this.tileLonSpan / 2.0;

				double bottomRightLat = GeoMath.yToLat(markerLat - this.tileLatSpan / 2.0);
				double bottomRightLon = GeoMath.xToLon(markerLon + this.tileLonSpan / 2.0);

				r = new GeoRegion(markerLat, markerLon, GeoMath.yToLat(startLat), GeoMath.xToLon(tileLon), //
						bottomRightLat, bottomRightLon);
				latLonToTileIndex(markerLat, markerLon, zoomScales[zoomLevel]);
				r.zoom = zoomScales[zoomLevel];
				// check if this is in the cache first.
				if ((cached = tileCache.findTile(r)) != null && cached.tileImage != null) {
					r.tileImage = cached.tileImage;
				} else {
					tilesNeeded.addElement(r);
				}
				pixelCoords=GeoMath.geoToPixelClamped(r.topLeftLat, r.topLeftLon, this.centerLat, this.centerLon,
						zoomScales[this.zoomLevel],bounds.width,bounds.height);
				r.xCoord=pixelCoords[0];
				r.yCoord=pixelCoords[1];
				tiles.addElement(r);
				// set the first tile
				if (c == 0) {
					this.firstTile = new GeoRegion(r.centerLat, r.centerLon,//
							r.topLeftLat, r.topLeftLon,//
							r.bottomRightLat, r.bottomRightLon);
					firstTile.xCoord = r.xCoord;
					firstTile.yCoord = r.yCoord;
				}
			}

			int size = tilesNeeded.size();
			// If none were cached the row goes out as one 1 × n block, otherwise as runs.
			if (numTiles == size) {
				requestTiles(tilesNeeded, 1, size);
			} else if (numTiles > 0) {
				this.requestTilesGroupedByRow(tilesNeeded);
			}
			this.trimBottomRow();
		}
		if(markers!=null){
			panMap(0,pixelValue);
		}
	}

	

	/**
	 * Mirror of panUp: cursor down and map up, and when the grid's bottom edge comes within half a
	 * view height a row is added starting at lastTile's bottom edge; its last tile becomes
	 * lastTile and trimTopRow drops rows far above.
	 */
	private void panDown(int pixelValue) {
		Vector tilesNeeded = null;
		int yDistance=0;
		this.offsetY-=pixelValue;
		yDistance=cursor.getY()+pixelValue;
		
		double xy[]=GeoMath.pixelToGeo(cursor.getX(),yDistance, this.centerLat, 
					this.centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
		
		cursor.setLat(xy[0]);
		cursor.setLon(xy[1]);
		cursor.setY(yDistance);
		yDistance=this.distanceToEdge(this.cursor,2);
		
		
		if (bounds.height/2 > yDistance) {
			int pixelDistance=0;
			int numTiles=0;
			
			double startLon=GeoMath.lonToX(this.firstTile.topLeftLon);
			double startLat=GeoMath.latToY(lastTile.bottomRightLat);
			
			pixelDistance = (int) GeoMath.pixelDistance(centerLat, centerLon, //
					 startLat,startLon, startLat, 
					 GeoMath.lonToX(this.lastTile.bottomRightLon), zoomScales[zoomLevel],bounds.width,bounds.height);
			
			numTiles=pixelDistance/TILEBOXWIDTH;
				
			double tileLon;
			double markerLat;
			double markerLon;
			
			GeoRegion r = null;
			GeoRegion cached;
			int pixelCoords[];
			tilesNeeded = new Vector();
			for (int c = 0; c < numTiles; c++) {
				
				tileLon = startLon + (c * this.tileLonSpan);
				markerLat = startLat - this.tileLatSpan / 2.0;
				markerLon = tileLon + this.tileLonSpan / 2.0;

				double bottomRightLat = GeoMath.yToLat(markerLat - this.tileLatSpan / 2.0);
				double bottomRightLon = GeoMath.xToLon(markerLon + this.tileLonSpan / 2.0);

				r = new GeoRegion(markerLat, markerLon, GeoMath.yToLat(startLat), GeoMath.xToLon(tileLon), //
						bottomRightLat, bottomRightLon);
				latLonToTileIndex(markerLat, markerLon, zoomScales[zoomLevel]);
				r.zoom = zoomScales[zoomLevel];
				// check if this is in the cache first.
				if ((cached = tileCache.findTile(r)) != null && cached.tileImage != null) {
					r.tileImage = cached.tileImage;
				} else {
					tilesNeeded.addElement(r);
				}

				pixelCoords=GeoMath.geoToPixelClamped(r.topLeftLat, r.topLeftLon, this.centerLat, this.centerLon,
						zoomScales[this.zoomLevel],bounds.width,bounds.height);
				r.xCoord=pixelCoords[0];
				r.yCoord=pixelCoords[1];
				tiles.addElement(r);
				// set the last tile
				if (c == numTiles-1) {
					this.lastTile = new GeoRegion(r.centerLat, r.centerLon,//
							r.topLeftLat, r.topLeftLon,//
							r.bottomRightLat, r.bottomRightLon);
					lastTile.xCoord = r.xCoord;
					lastTile.yCoord = r.yCoord;
				}
			}

			int size = tilesNeeded.size();
			if (numTiles == size) {
				requestTiles(tilesNeeded, 1, size);
			} else if (size > 0) {
				this.requestTilesGroupedByRow(tilesNeeded);
			}
			this.trimTopRow();
		}
		if(markers!=null){
			panMap(0,-pixelValue);
		}
	}




	/**
	 * Moves the cursor left and the map right; near the grid's left edge a column is added one
	 * tile span west of firstTile, covering the grid's height, and trimRightColumn drops columns
	 * far to the right.
	 */
	private void panLeft(int pixelValue) {
		Vector tilesNeeded = null;
		this.offsetX=offsetX+pixelValue;
		int xDistance=cursor.getX()-pixelValue;
		
		double xy[]=GeoMath.pixelToGeo(xDistance,cursor.getY(), this.centerLat, 
					this.centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
		
		cursor.setLat(xy[0]);
		cursor.setLon(xy[1]);
		cursor.setX(xDistance);
		xDistance=this.distanceToEdge(this.cursor,4);
		
		if (bounds.width/2 > xDistance) {
			int pixelDistance=0;
			int numColumns=0;
			
			double leftLon=GeoMath.lonToX(this.firstTile.topLeftLon);
			double startLat=GeoMath.latToY(this.firstTile.topLeftLat);
			pixelDistance=(int) GeoMath.pixelDistance(centerLat, centerLon, //
					 startLat,leftLon, GeoMath.latToY(lastTile.bottomRightLat),
					 leftLon, zoomScales[zoomLevel],bounds.width,bounds.height);
			
			// The count uses the grid's pixel height over the tile height; 3 rows of 130 px give
			// 390 / 130 = 3 tiles.
			numColumns=pixelDistance/TILEBOXHEIGHT;
			
			double startLon=leftLon-this.tileLonSpan;
			double tileLat;
			double markerLat;
			double markerLon;
			
			GeoRegion r = null;
			GeoRegion cached;
			int pixelCoords[];
			tilesNeeded = new Vector();
			for (int c = 0; c < numColumns; c++) {

				// Tiles are stacked downward from the top edge, one projected tile height each.
				tileLat=startLat-(c*tileLatSpan);
				markerLat=tileLat-this.tileLatSpan/2.0;
				markerLon = startLon + this.tileLonSpan / 2.0;

				double bottomRightLat = GeoMath.yToLat(markerLat - this.tileLatSpan / 2.0);
				double bottomRightLon = GeoMath.xToLon(markerLon + this.tileLonSpan / 2.0);

				r = new GeoRegion(markerLat, markerLon, GeoMath.yToLat(tileLat), GeoMath.xToLon(startLon), //
						bottomRightLat, bottomRightLon);
				latLonToTileIndex(markerLat, markerLon, zoomScales[zoomLevel]);
				r.zoom = zoomScales[zoomLevel];
				// check if this is in the cache first.
				if ((cached = tileCache.findTile(r)) != null && cached.tileImage != null) {
					r.tileImage = cached.tileImage;
				} else {
					tilesNeeded.addElement(r);
				}

				pixelCoords=GeoMath.geoToPixelClamped(r.topLeftLat, r.topLeftLon, //
						this.centerLat, this.centerLon,
						zoomScales[this.zoomLevel],bounds.width,bounds.height);
				r.xCoord=pixelCoords[0];
				r.yCoord=pixelCoords[1];
				tiles.addElement(r);
				// set the first tile
				if (c == 0) {
					this.firstTile = new GeoRegion(r.centerLat, r.centerLon,//
							r.topLeftLat, r.topLeftLon,//
							r.bottomRightLat, r.bottomRightLon);
					firstTile.xCoord = r.xCoord;
					firstTile.yCoord = r.yCoord;
				}
			}


			int size = tilesNeeded.size();
			if (numColumns == size) {
				// The column goes out as one n × 1 block when nothing was cached, otherwise
				// grouped along the column.
				requestTiles(tilesNeeded,size,1);
			} else if (size > 0) {
				this.requestTilesGroupedByColumn(tilesNeeded);
			}
			
			this.trimRightColumn();
		}
		if(markers!=null){
			panMap(pixelValue,0);
		}
	}


	/**
	 * Mirror of panLeft: a column is added starting at lastTile's right edge, its bottom tile
	 * becomes lastTile, and trimLeftColumn drops columns far to the left.
	 */
	private void panRight( int pixelValue) {
		Vector tilesNeeded = null;
		this.offsetX=offsetX-pixelValue;
		int xDistance=cursor.getX()+pixelValue;
		
		double xy[]=GeoMath.pixelToGeo(xDistance,cursor.getY(), this.centerLat, 
					this.centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
		
		cursor.setLat(xy[0]);
		cursor.setLon(xy[1]);
		cursor.setX(xDistance);
		xDistance=this.distanceToEdge(this.cursor,3);
		if (bounds.width/2 > xDistance) {
			int pixelDistance=0;
			int numColumns=0;
			
			double startLon=GeoMath.lonToX(this.lastTile.bottomRightLon);
			double startLat=GeoMath.latToY(this.firstTile.topLeftLat);
			pixelDistance=(int) GeoMath.pixelDistance(centerLat, centerLon, //
					 startLat,startLon, GeoMath.latToY(lastTile.bottomRightLat), 
					 GeoMath.lonToX(lastTile.bottomRightLon), zoomScales[zoomLevel],bounds.width,bounds.height);
			
			numColumns=pixelDistance/TILEBOXHEIGHT;
			
			double tileLat;
			double markerLat;
			double markerLon;
			
			GeoRegion r = null;
			GeoRegion cached;
			int pixelCoords[];
			tilesNeeded = new Vector();
			for (int c = 0; c < numColumns; c++) {

				tileLat=startLat-(c*tileLatSpan);
				markerLat=tileLat-this.tileLatSpan/2.0;
				markerLon = startLon + this.tileLonSpan / 2.0;

				double bottomRightLat = GeoMath.yToLat(markerLat - this.tileLatSpan / 2.0);
				double bottomRightLon = GeoMath.xToLon(markerLon + this.tileLonSpan / 2.0);

				r = new GeoRegion(markerLat, markerLon, GeoMath.yToLat(tileLat), GeoMath.xToLon(startLon), //
						bottomRightLat, bottomRightLon);
				latLonToTileIndex(markerLat, markerLon, zoomScales[zoomLevel]);
				r.zoom = zoomScales[zoomLevel];
				// check if this is in the cache first.
				if ((cached = tileCache.findTile(r)) != null && cached.tileImage != null) {
					r.tileImage = cached.tileImage;
				} else {
					tilesNeeded.addElement(r);
				}

				pixelCoords=GeoMath.geoToPixelClamped(r.topLeftLat, r.topLeftLon, //
						this.centerLat, this.centerLon,
						zoomScales[this.zoomLevel],bounds.width,bounds.height);
				r.xCoord=pixelCoords[0];
				r.yCoord=pixelCoords[1];
				tiles.addElement(r);
				// set the last tile
				if (c == numColumns-1) {
					GeoMath.pixelDistance(centerLat, centerLon, GeoMath.latToY(r.topLeftLat),
							GeoMath.lonToX(r.topLeftLon), GeoMath.latToY(lastTile.topLeftLat),
							GeoMath.lonToX(lastTile.topLeftLon), zoomScales[zoomLevel], bounds.width, bounds.height);
					this.lastTile = new GeoRegion(r.centerLat, r.centerLon,//
							r.topLeftLat, r.topLeftLon,//
							r.bottomRightLat, r.bottomRightLon);
					lastTile.xCoord = r.xCoord;
					lastTile.yCoord = r.yCoord;
				}
			}


			int size = tilesNeeded.size();
			if (numColumns == size) {
				requestTiles(tilesNeeded,size,1);
			} else if (size > 0) {
				this.requestTilesGroupedByColumn(tilesNeeded);
			}
			this.trimLeftColumn();
		}
		if(markers!=null){
			panMap(-pixelValue,0);
		}
	}

	/**
	 * Converts the marker's projected position to degrees and returns the first tile whose corners
	 * enclose it, edges included; null when none does.
	 */
	private GeoRegion findTileAt(MapMarker geo) {

		GeoRegion found = null;
		GeoRegion region;
		int size = tiles.size();
		double lat = GeoMath.yToLat(geo.getLat()), lon = GeoMath.xToLon(geo.getLon());
		for (int c = 0; c < size; c++) {
			region = (GeoRegion) tiles.elementAt(c);
			if (lat <= region.topLeftLat && lat >= region.bottomRightLat
					&& lon >= region.topLeftLon && lon <= region.bottomRightLon) {
				found = region;
				break;
			}
		}

		return (found);
	}

	/**
	 * Computes the pixel distance between the given point and the edge of the
	 * tiles in the given direction (1 top, 2 bottom, 3 right, 4 left).
	 */
	private int distanceToEdge(MapMarker geo, int edge) {

		// Each case holds one coordinate equal to the point's, so the distance is measured along a
		// single axis and truncated to int; top and left use firstTile, bottom and right use
		// lastTile, and an unknown edge returns -1.
		int distance = -1;
		double edgeLat=0;
		double edgeLon=0;

		switch (edge) {
		case 1:
			edgeLat=GeoMath.latToY(firstTile.topLeftLat);
			edgeLon=geo.getLon();
			distance=(int) GeoMath.pixelDistance(centerLat,centerLon, edgeLat, edgeLon, 
					geo.getLat(), geo.getLon(), zoomScales[zoomLevel],bounds.width,bounds.height);
			break;
		case 2:
			edgeLat=GeoMath.latToY(lastTile.bottomRightLat);
			edgeLon=geo.getLon();
			distance=(int) GeoMath.pixelDistance(centerLat,centerLon, edgeLat, edgeLon, 
					geo.getLat(), geo.getLon(), zoomScales[zoomLevel],bounds.width,bounds.height);
			break;
		case 3:
			edgeLat=geo.getLat();
			edgeLon=GeoMath.lonToX(lastTile.bottomRightLon);
			distance=(int) GeoMath.pixelDistance(centerLat,centerLon, edgeLat, edgeLon, 
					geo.getLat(), geo.getLon(), zoomScales[zoomLevel],bounds.width,bounds.height);
			break;
		case 4:
			edgeLat=geo.getLat();
			edgeLon=GeoMath.lonToX(firstTile.topLeftLon);
			distance=(int) GeoMath.pixelDistance(centerLat,centerLon, edgeLat, edgeLon, 
					geo.getLat(), geo.getLon(), zoomScales[zoomLevel],bounds.width,bounds.height);
			break;
		default:
			break;
		}

		return (distance);
	}

	/**
	 * Clears the key-repeat state so the next keyRepeated call can start a fresh worker.
	 */
	public final void stopLoading() {
		this.busy = false;
		this.worker = null;
	}

	/**
	 * Acts only while the marker popup is open, refreshing the nav buttons first when there are
	 * several markers, and returns the popup's answer.
	 */
	public final boolean pointerPressed(int i, int j) {

		if (markers != null && markers.open) {
			if (markers.size() > 1) {
				updateNavButtons();
			}
			return markers.pointerPressed(i, j);
		}
		return (false);
	}

	/**
	 * Checks tap targets in a fixed order and the first hit wins: end of a drag, zoom arrows,
	 * soft-key labels, open marker popup, markers on the map, nav buttons, then the info button.
	 */
	public final boolean pointerReleased(int i, int j) {

		if (dragging) {
			setDragging(false);
			dragEnd = null;
			dragStart = null;
			return (false);
		}
		// The zoom arrows reuse the zoom keys, so a tap zooms exactly as a key press would.
		if (leftArrowRect != null && Component.contains(i, j, leftArrowRect)) {
			return handleKey(49, 0);
		}
		if (rightArrowRect != null && Component.contains(i, j, rightArrowRect)) {
			return handleKey(51, 0);
		}
		if (softKeyLabels != null) {
			// The label key is first offered to handleKey; that returns true only when the menu
			// closes or a consumer takes the key, so otherwise the key also reaches keyHandler.
			if(softKeyLabels[0]!=null && Component.contains(i,j,leftLabelRect)){
				if (handleKey(-6, 0)){
					return true;
				}
				else{
					 return keyHandler.handleKey(-6, 0);
				}
			}
			if(softKeyLabels[2]!=null && Component.contains(i,j,rightLabelRect)){
				if(handleKey(-7, 0)){
					return true;
				}
				else{
					return keyHandler.handleKey(-7, 0);
				}
			}
		}
		
		if (markers != null && markers.open && markers.pointerReleased(i, j)) {
			return handleKey(-5, 0);
		}
		if (markers != null) {
			int index = -1;
			if (!markers.open) {

				// The tap point is moved into map pixel space by removing the offsets, converted
				// to a geo position and tested with a 20 px window, so a marker from 10 px left to
				// 20 px right of the tap and up to 20 px below it is selected and opened.
				MapMarker geo = new MapMarker();
				geo.setX(i - offsetX);
				geo.setY(j - offsetY);
				double xy[]=GeoMath.pixelToGeo(geo.getX(),geo.getY(), centerLat, 
							centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
				geo.setLat(xy[0]);
				geo.setLon(xy[1]);
				if ((index = this.hitTestMarkers(geo, markers.getItems(), //
						20)) != -1) {
					if (markers.size() > 1) {
						updateNavButtons();
					}
					markers.setSelectedIndex(index);
					return handleKey(-5, 0);
				}
			}
		}

		if (markers != null && markers.size() > 1) {
			if (prevRect != null && Component.contains(i, j, prevRect)) {
				return handleKey(52, 0);
			}
			if (nextRect != null && Component.contains(i, j, nextRect)) {
				return handleKey(54, 0);
			}
		}
		if (infoRect != null) {
			// Taps on the info button become key 48, which handleKey offers to markers and the
			// option list.
			if (infoRect != null && infoKey == 48) {
				if (Component.contains(i, j, infoRect)) {
					return handleKey(48, 0);
				}
			}
		}
		return (false);
	}

	/**
	 * The first drag event only records the start point and returns false. Later events compare
	 * with the previous point and pan 5 px along each axis that moved, whatever the drag length;
	 * dragging right pans left, so the content follows the finger. The result is from the last
	 * direction checked.
	 */
	public final boolean pointerDragged(int i, int j) {
		if (!dragging) {
			setDragging(true);
			dragStart = new Bounds(i, j, 1, 1);
			return (false);
		}
		dragEnd = new Bounds(i, j, 1, 1);

		boolean drag = false;
		if (dragStart.posX < dragEnd.posX) {
			drag = handleKey(-3, 0);
		}
		if (dragStart.posX > dragEnd.posX) {
			drag = handleKey(-4, 0);
		}
		if (dragStart.posY < dragEnd.posY) {
			drag = handleKey(-1, 0);
		}
		if (dragStart.posY > dragEnd.posY) {
			drag = handleKey(-2, 0);
		}
		dragStart = dragEnd;
		return (drag);

	}

	/**
	 * Accepts a downloaded tile only when it is for the current scale, computes its pixel corner
	 * if still -1,-1, and puts it in place of every laid-out tile with matching corners. The
	 * loading badge stays while any tile lacks an image and a download is still alive, then the
	 * canvas is repainted.
	 */
	public final void updateTileImage(GeoRegion r) {

		boolean addToScreen = false;

		if (r != null && r.tileImage != null) {
			if (r.zoom == zoomScales[zoomLevel]) {

				addToScreen = true;

			} // end if scale matches

			if (addToScreen) {
				// find the marker for the destination in the region list
				if (r.xCoord == -1 && r.yCoord == -1) {

					int pixelCoords[]=GeoMath.geoToPixelClamped(r.topLeftLat, r.topLeftLon,
							this.centerLat, this.centerLon,
							zoomScales[this.zoomLevel],bounds.width,bounds.height);
					r.xCoord=pixelCoords[0];
					r.yCoord=pixelCoords[1];
				}
				GeoRegion gr;
				for (int c = 0; c < tiles.size(); c++) {
					gr = (GeoRegion) tiles.elementAt(c);
					if (gr.matchesCorners(r)) {
						tiles.setElementAt(r, c);
					}
				}
				if (this.allTilesLoaded() == false && downloader.countAlive() > 0) {
					loadingVisible = true;
				} else {
					loadingVisible = false;
				}
				AppContext.getInstance().repaintCanvas();
			}// end if
		}

	}

	/**
	 * True when every tile in the grid has an image, including an empty grid.
	 */
	private boolean allTilesLoaded() {
		boolean loaded = true;
		GeoRegion gr;
		for (int c = 0, s = tiles.size(); c < s; c++) {
			gr = (GeoRegion) tiles.elementAt(c);
			if (gr.tileImage == null) {
				loaded = false;
				break;
			}
		}
		return (loaded);
	}

	/**
	 * Returns the live cursor, in projected units and map pixels.
	 */
	public final MapMarker getCursor() {

		return (this.cursor);

	}

	/**
	 * Returns a new marker in degrees at the cursor's pixel point, leaving the cursor itself in
	 * projected units.
	 */
	public final MapMarker getCursorGeo() {

		MapMarker gr = new MapMarker(GeoMath.yToLat(cursor.getLat()),//
				GeoMath.xToLon(cursor.getLon()), null, null);
		gr.setX(cursor.getX());
		gr.setY(cursor.getY());
		return (gr);

	}


	public final double getCenterLatDeg() {

		return (GeoMath.yToLat(this.centerLat));

	}

	public final double getCenterLonDeg() {

		return (GeoMath.xToLon(this.centerLon));

	}

	/**
	 * Same rule as refreshLoadingState; only the loading badge flag changes.
	 */
	public final void pauseDownload() {
		if (this.allTilesLoaded() == false && downloader.countAlive() > 0) {
			loadingVisible = true;
		} else {
			loadingVisible = false;
		}
	}

	public final void refreshLoadingState() {
		if (this.allTilesLoaded() == false && downloader.countAlive() > 0) {
			loadingVisible = true;
		} else {
			loadingVisible = false;
		}
	}

	/**
	 * Markers less than a view width and height away in pixels are reached by stepped pans.
	 * Farther ones rebuild the grid: the marker's quadrant relative to the centre of the tile
	 * under the cursor sets the direction, and the whole-tile count per axis, ceil(pixels / tile
	 * size), sets the new centre. For 300 px south, ceil(300 / 130) = 3, so the new centre lat is
	 * the old one minus 2.5 tile spans. A remaining gap over 10 px is then panned.
	 */
	public final void centerOnMarker(MapMarker marker) {
		int pixelCoords[];

		pixelCoords=GeoMath.geoToPixelClamped(marker.getLat(), marker.getLon(), 
				this.centerLat, this.centerLon, zoomScales[zoomLevel],//
				bounds.width,bounds.height);
		int xDistance = 0, yDistance = 0;
		if (pixelCoords[0] > this.cursor.getX()) {
			xDistance = pixelCoords[0] - this.cursor.getX();
		} else {
			xDistance = this.cursor.getX() - pixelCoords[0];
		}
		if (pixelCoords[1] > this.cursor.getY()) {
			yDistance = pixelCoords[1] - this.cursor.getY();
		} else {
			yDistance = this.cursor.getY() - pixelCoords[1];
		}
		// close enough to simply pan to the marker
		if (xDistance < bounds.width && yDistance < bounds.height) {
			this.panToMarker(marker);
			return;
		}

		// otherwise rebuild the map around the tile that contains the marker
		GeoRegion oldStartRegion = this.findTileAt(this.cursor);
		double oldLat = GeoMath.yToLat(oldStartRegion.centerLat);
		double oldLon = GeoMath.xToLon(oldStartRegion.centerLon);
		double markerLat = GeoMath.latToY(marker.getLat());
		double markerLon = GeoMath.lonToX(marker.getLon());

		double newCenterLat = 0, newCenterLon = 0;

		// Quadrants are tested in order with inclusive bounds, so a marker exactly on the old
		// centre's latitude or longitude takes the first branch that fits.
		if (marker.getLat() <= oldLat && marker.getLon() <= oldLon) {
			MapMarker centerMarker = new MapMarker();
			centerMarker.setLat(markerLat);
			centerMarker.setLon(oldStartRegion.centerLon);
			double height = Math.ceil(GeoMath.pixelDistance(centerLat, centerLon, //
					oldStartRegion.centerLat, oldStartRegion.centerLon, //
					centerMarker.getLat(), centerMarker.getLon(), //
					zoomScales[zoomLevel],bounds.width,bounds.height) / TILEBOXHEIGHT);
			newCenterLat = (oldStartRegion.centerLat - height * this.tileLatSpan) + this.tileLatSpan / 2.0;

			double width = Math.ceil(GeoMath.pixelDistance(centerLat, centerLon, newCenterLat, 
					oldStartRegion.centerLon, newCenterLat, markerLon, 
					zoomScales[zoomLevel],bounds.width,bounds.height) / TILEBOXWIDTH);
			newCenterLon = (centerMarker.getLon() - width * this.tileLonSpan) + this.tileLonSpan / 2.0;
		} else if (marker.getLat() >= oldLat && marker.getLon() <= oldLon) {
			MapMarker centerMarker = new MapMarker();
			centerMarker.setLat(markerLat);
			centerMarker.setLon(oldStartRegion.centerLon);
			double height = Math.ceil(GeoMath.pixelDistance(centerLat, centerLon, //
					oldStartRegion.centerLat, oldStartRegion.centerLon, //
					centerMarker.getLat(), centerMarker.getLon(), //
					zoomScales[zoomLevel],bounds.width,bounds.height) / TILEBOXHEIGHT);
			newCenterLat = (oldStartRegion.centerLat + height * this.tileLatSpan) - this.tileLatSpan / 2.0;

			double width = Math.ceil(GeoMath.pixelDistance(centerLat, centerLon, newCenterLat, 
					oldStartRegion.centerLon, newCenterLat, markerLon, 
					zoomScales[zoomLevel],bounds.width,bounds.height) / TILEBOXWIDTH);
			newCenterLon = (centerMarker.getLon() - width * this.tileLonSpan) + this.tileLonSpan / 2.0;
		} else if (marker.getLat() >= oldLat && marker.getLon() >= oldLon) {
			MapMarker centerMarker = new MapMarker();
			centerMarker.setLat(markerLat);
			centerMarker.setLon(oldStartRegion.centerLon);
			double height = Math.ceil(GeoMath.pixelDistance(centerLat, centerLon, //
					oldStartRegion.centerLat, oldStartRegion.centerLon, //
					centerMarker.getLat(), centerMarker.getLon(), //
					zoomScales[zoomLevel],bounds.width,bounds.height) / TILEBOXHEIGHT);
			newCenterLat = (oldStartRegion.centerLat + height * this.tileLatSpan) - this.tileLatSpan / 2.0;

			double width = Math.ceil(GeoMath.pixelDistance(centerLat, centerLon, newCenterLat, 
					oldStartRegion.centerLon, newCenterLat, markerLon, 
					zoomScales[zoomLevel],bounds.width,bounds.height) / TILEBOXWIDTH);
			newCenterLon = (centerMarker.getLon() + width * this.tileLonSpan) - this.tileLonSpan / 2.0;
		} else if (marker.getLat() <= oldLat && marker.getLon() >= oldLon) {
			MapMarker centerMarker = new MapMarker();
			centerMarker.setLat(markerLat);
			centerMarker.setLon(oldStartRegion.centerLon);
			double height = Math.ceil(GeoMath.pixelDistance(centerLat, centerLon, //
					oldStartRegion.centerLat, oldStartRegion.centerLon, //
					centerMarker.getLat(), centerMarker.getLon(), //
					zoomScales[zoomLevel],bounds.width,bounds.height) / TILEBOXHEIGHT);
			newCenterLat = (oldStartRegion.centerLat - height * this.tileLatSpan) + this.tileLatSpan / 2.0;

			double width = Math.ceil(GeoMath.pixelDistance(centerLat, centerLon, newCenterLat, 
					oldStartRegion.centerLon, newCenterLat, markerLon, 
					zoomScales[zoomLevel],bounds.width,bounds.height) / TILEBOXWIDTH);
			newCenterLon = (centerMarker.getLon() + width * this.tileLonSpan) - this.tileLonSpan / 2.0;
		}

		// Measured before centerLat/centerLon change, from the new centre to the marker.
		double pixelDistance = GeoMath.pixelDistance(centerLat, centerLon,
				newCenterLat, newCenterLon, //
				markerLat, markerLon, //
				zoomScales[zoomLevel],bounds.width,bounds.height);
		this.centerLat = newCenterLat;
		this.centerLon = newCenterLon;

		clearTiles();
		rebuildTiles();
		if(pixelDistance>10.0){
			panToMarker(marker);
		}
	}

	/**
	 * Pans the map in steps of at most 5 pixels until the cursor is on the marker.
	 */
	private void panToMarker(MapMarker marker){
		int pixelCoords[];
		int moveBy=5;
		int xDistance;
		int yDistance;
	
		pixelCoords=GeoMath.geoToPixelClamped(marker.getLat(), marker.getLon(), 
				this.centerLat, this.centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);

		xDistance = pixelCoords[0]-this.cursor.getX();
		yDistance = pixelCoords[1]-this.cursor.getY();
		
		// Step counts round up and the odd remainder is panned first: 12 px gives steps of 2, 5
		// and 5. Horizontal steps run before vertical ones, positive distances pan right or down,
		// and a zero distance makes no steps.
		int xSteps=(int)Math.ceil(Math.abs(xDistance)/(double)moveBy);
		int ySteps=(int)Math.ceil(Math.abs(yDistance)/(double)moveBy);
		int remaining;
		int remainder;
		
		if (xDistance > 0) {
			remaining=Math.abs(xDistance);
			for(int i=0;i<xSteps;i++){
				if((remainder=remaining%moveBy)==0){
					remaining-=moveBy;
					this.panRight(moveBy);
				}
				else{
					remaining-=remainder;
					this.panRight(remainder);
				}
			}
		}
		else{
			remaining=Math.abs(xDistance);
			for(int i=0;i<xSteps;i++){
				if((remainder=remaining%moveBy)==0){
					remaining-=moveBy;
					this.panLeft(moveBy);
				}
				else{
					remaining-=remainder;
					this.panLeft(remainder);
				}
			}
		}
		if (yDistance > 0) {
			remaining=Math.abs(yDistance);
			for(int i=0;i<ySteps;i++){
				if((remainder=remaining%moveBy)==0){
					remaining-=moveBy;
					this.panDown(moveBy);
				}
				else{
					remaining-=remainder;
					this.panDown(remainder);
				}
			}
			return;
		}
		remaining=Math.abs(yDistance);
		for(int i=0;i<ySteps;i++){
			if((remainder=remaining%moveBy)==0){
				remaining-=moveBy;
				this.panUp(moveBy);
			}
			else{
				remaining-=remainder;
				this.panUp(remainder);
			}
		}
	}
	
	/**
	 * Only pixels exactly 0xFFFFFFFF, opaque white, become fully transparent; near-white pixels
	 * keep their colour. A new image with alpha is returned and the input is left as it was.
	 */
	private static Image makeWhiteTransparent(Image im) {
		int[] rgb;
		int w, h;

		w = im.getWidth();
		h = im.getHeight();

		int col = 0;
		rgb = new int[w * h];
		im.getRGB(rgb, 0, w, 0, 0, w, h);

		for (int o = 0; o < rgb.length; o++) {
			col = rgb[o];
			if (col == 0xFFFFFFFF) {
				col = 0x00000000;
				rgb[o] = col;
			}
		}
		Image tr = Image.createRGBImage(rgb, w, h, true);

		return (tr);
	}

	/**
	 * Same window test as hitTestNearby, open to other classes: from radius/2 left to radius right
	 * of geo's pixel point and from it down to radius below, first match in array order, -1 for
	 * none.
	 */
	public final int hitTestMarkers(MapMarker geo, MapMarker[] markers, int radius) {
		int px[] = GeoMath.geoToPixel(geo.getLat(),geo.getLon(), 
				this.centerLat, this.centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);
		int mx[];
		for (int i = 0; i < markers.length; i++) {

			mx = GeoMath.geoToPixelClamped(markers[i].getLat(), markers[i].getLon(), 
					this.centerLat, this.centerLon, zoomScales[zoomLevel],bounds.width,bounds.height);

			if (mx[0] >= px[0] - radius / 2 && mx[0] <= px[0] + radius) {
				if (mx[1] >= px[1] && mx[1] <= px[1] + radius) {
					return (i);
				}
			}

		}
		return (-1);
	}

	/**
	 * Null until a marker has been added.
	 */
	public final PopupMenu getMarkers() {
		if (this.markers != null) {
			return (markers);
		}
		return (null);
	}

	/**
	 * Replaces any route with a new renderer, keeps the geo points for reprojection on zoom, and
	 * hands it pixel positions at the current scale; these pixels carry no offset, which paint
	 * adds when drawing the route.
	 */
	public final void setOverlayPoints(MapMarker points[]) {
		if (this.routeOverlay != null) {
			this.routeOverlay = null;
		}
		this.routeOverlay = new RouteRenderer(this.bounds);
		this.routeOverlay.points = points;
		MapMarker pathPoints[] = new MapMarker[points.length];
		int pixel[];

		for (int c = 0; c < pathPoints.length; c++) {
			pixel = GeoMath.geoToPixelClamped(points[c].getLat(), points[c].getLon(), centerLat, centerLon, //
					zoomScales[zoomLevel],bounds.width,bounds.height);
			pathPoints[c] = new MapMarker(pixel[0], pixel[1]);
		}

		this.routeOverlay.putPath(zoomScales[zoomLevel], pathPoints);
		this.routeOverlay.setZoom(zoomScales[zoomLevel]);
		this.routeOverlay.showRoute(true);
	}

	/**
	 * Delegates to markers.clear; the PopupMenu object itself is kept, so later markers are
	 * appended to it.
	 */
	public final void clearMarkers() {
		if (markers != null) {
			markers.clear();
		}

	}

	/**
	 * Only the four pan keys are handled; with the option list open they go straight to handleKey,
	 * otherwise busy is set and a KeyRepeatTask thread is started unless one already exists.
	 * Returns false unless the open option list handled the key.
	 */
	public final boolean keyRepeated(int keyCode, int l) {
		switch (keyCode) {
		case -4:
		case -3:
		case -2:
		case -1:

			if (menuOpen) {
				return handleKey(keyCode, l);
			}
			busy = true;
			if (worker == null) {

				worker = new Thread(new KeyRepeatTask(this,keyCode,l));
				
				worker.start();
			}
			break;
		default:
			break;
		}
		return (false);
	}
	
	public final void resetMarkerRange(int start, int end) {
		this.rangeStart = 1;
	}
	

	/**
	 * Turns a zoom code into a level index: numbers 1 and up drop by one, so "5" gives 4, while -1
	 * or a non-number gives the maximum level 11 and -10 to -17 map to fixed levels through the
	 * switch. Any other value is only decreased by one, so "0" gives -1.
	 */
	public static int parseZoomCode(String value) {
		int index = 0;
		try {
			index = Integer.parseInt(value);
		} catch (Exception e) {
			return (MapView.getMaxZoom());
		}

		switch (index) {
		case -17:
		case -16:
		case -15: {
			index = 11;
		}
		break;
		case -14: {
			index = 10;
		}
		break;
		case -13: {
			index = 7;
		}
		break;
		case -12: {
			index = 5;
		}
		break;
		case -11: {
			index = 3;
		}
		break;
		case -10: {
			index = 1;
		}
		break;
		default: {
			if (index != -1) {
				index = index - 1;
			} else {
				index = MapView.getMaxZoom();
			}
		}
		}

		return (index);
	}

	/**
	 * listRecordStores returns null when the suite has no stores, which counts as no cached data.
	 */
	public static boolean hasCachedMapData() {
		String[] stores = RecordStore.listRecordStores();
		if (stores != null) {
			for (int c = 0; c < stores.length; c++) {
				if (stores[c].equals("MAP_IMAGE_DATA")) {
					return (true);
				}
			}
		}
		return (false);
	}

	/**
	 * Reads record 1 as an int, two doubles and four ints, in that order, and returns them as
	 * seven strings, so the record must have been written in the same order. If reading fails
	 * partway the remaining entries stay null; an empty or missing record leaves all seven null.
	 */
	public static String[] loadCachedMapData() {
		byte[] bArray = new byte[0];
		try {
			String storeName = "MAP_IMAGE_DATA";
			try {
				// Opening with create set to true makes an empty store when none exists; the
				// record lookup then fails and bArray stays empty.
				recordStore = RecordStore.openRecordStore(storeName, true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			bArray = recordStore.getRecord(1);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		ByteArrayInputStream bais =new ByteArrayInputStream(bArray);
		DataInputStream stream = new DataInputStream(bais);
		
		String mapData[] = new String[7];
		try {
			mapData[0] = String.valueOf(stream.readInt());
			mapData[1] = String.valueOf(stream.readDouble());
			mapData[2] = String.valueOf(stream.readDouble());
			mapData[3] = String.valueOf(stream.readInt());
			mapData[4] = String.valueOf(stream.readInt());
			mapData[5] = String.valueOf(stream.readInt());
			mapData[6] = String.valueOf(stream.readInt());
		} catch (IOException e) {
			closeRecordStore();
			e.printStackTrace();
		}
		closeRecordStore();
		return (mapData);
	}
	/**
	 * Closes the shared store opened by loadCachedMapData; errors are only printed.
	 */
	private static void closeRecordStore(){
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A missing store is ignored. For other store errors, such as the store still being open, the
	 * shared store is closed and the delete is tried once more.
	 */
	public static void deleteRecordStore(String recordStoreName){
		try {
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (RecordStoreException e) {
			closeRecordStore();
			try {
				RecordStore.deleteRecordStore(recordStoreName);
			} catch (RecordStoreException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}


	public final Bounds getPrevRect() {
		return (this.prevRect);
	}

	public final Bounds getNextRect() {
		return (this.nextRect);
	}

	public final int getInfoKey() {
		return (infoKey);
	}

	public final Image getInfoImage() {
		return infoImage;
	}

	public final Bounds getInfoRect() {
		return (this.infoRect);
	}

	public final Bounds getLoadingRect() {
		return loadingRect;
	}

	/**
	 * Drops both nav buttons and their rects; updateNavButtons lays them out again on its next
	 * call.
	 */
	public final void clearNavImages(Image nextImage, Image prevImage) {
		this.nextRect = null;
		this.nextImage = null;
		this.prevRect = null;
		this.prevImage = null;
	}
	
	/**
	 * Cancels queued downloads for another zoom level and those whose tiles all
	 * lie far outside the visible area.
	 */
	static void cancelStaleDownloads(MapView map){
		// A task is kept while any of its tiles is within half a view plus one tile of the cursor
		// on either axis: for a 240 px wide view that is dx < 120 + 80 = 200, or independently dy
		// < half the height plus 130. Tasks for another scale, judged by their first tile, are
		// removed outright.
		int size;
		DownloadRequest[] tasks = TaskManager.getInstance().getTasks();
		if ((size = tasks.length) > 0) {
			DownloadRequest task;
			Vector tiles;
			GeoRegion tile;
			int pixelCoords[];
			int dx;
			int dy;

			for (int c = 0; c < size; c++) {
				if ((task = tasks[c]) != null) {
					tiles = task.images;
					if (((GeoRegion) tiles.elementAt(0)).zoom == MapView.zoomScales[map.zoomLevel]) {
						int tileCount = tiles.size();
						boolean stale = true;
						for (int count = 0; count < tileCount; count++) {
							tile = (GeoRegion) tiles.elementAt(count);
							pixelCoords = GeoMath.geoToPixelClamped(tile.topLeftLat, tile.topLeftLon,
									map.centerLat, map.centerLon, MapView.zoomScales[map.zoomLevel],
									map.bounds.width, map.bounds.height);
							if (pixelCoords[0] > map.cursor.getX()) {
								dx = (pixelCoords[0] - map.cursor.getX());
							} else {
								dx = (map.cursor.getX() - pixelCoords[0]);
							}
							if (pixelCoords[1] > map.cursor.getY()) {
								dy = (pixelCoords[1] - map.cursor.getY());
							} else {
								dy = (map.cursor.getY() - pixelCoords[1]);
							}
							if (dx < map.bounds.width / 2 + TILEBOXWIDTH || dy < map.bounds.height / 2 + TILEBOXHEIGHT) {
								stale = false;
								break;
							}
						}
						if (stale) {
							TaskManager.getInstance().removeTask(task.requestId);
						}
					} else {
						TaskManager.getInstance().removeTask(tasks[c].requestId);
					}
				}
			}
		}
	}

	/**
	 * Package-level accessors for the timer state created in requestTiles and the busy flag set in
	 * keyRepeated.
	 */
	static Timer getTimer(MapView m){
		return m.timer;
	}
	static TimerTask getTimerTask(MapView m){
		return m.timerTask;
	}
	/**
	 * Clears the view's timer field; the result is always null.
	 */
	static Timer clearTimer(MapView m,Timer t){
		return m.timer=null;
	}
	/**
	 * Same as clearTimer: the task field is always cleared and null is returned.
	 */
	static TimerTask clearTimerTask(MapView m,TimerTask t){
		return m.timerTask=null;

	}
	static boolean isBusy(MapView m){
		return m.busy;
	}
	
}
