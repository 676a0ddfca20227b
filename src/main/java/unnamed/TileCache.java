package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Used for caching map tiles based upon zoom level. Attempts to preserve a fair amount
 * of memory at all times. Cleanup task is fired any time memory gets below a certain level.
 */
public final class TileCache {
	/**
	 * Single shared cache; created lazily by getInstance without synchronization, so first access
	 * must come from one thread.
	 */
	private static TileCache instance;
	private Timer timer;
	private TimerTask timerTask;
	private Hashtable tilesByZoom;
	public MapView map;
	
	private TileCache(){
		// The result is discarded, so this constructor has no effect on state.
		Runtime.getRuntime().totalMemory();
	}
	
	public static TileCache getInstance(){
		if (instance == null) instance = new TileCache();
		return instance;
	}
	
	/**
	 * Adds a tile region to the cache.
	 * 
	 * @param r The region to add to the cache.
	 */
	public final void addTile(GeoRegion r){
		if (r != null && r.tileImage != null){
			Double zoom = new Double(r.zoom);
			
			// Create the table lazily on first use.
			if (tilesByZoom == null)
				tilesByZoom = new Hashtable();
			
			// Tiles are grouped by zoom level; the key is the boxed zoom, so lookups match only on
			// exactly equal double values.
			if (tilesByZoom.containsKey(zoom)){
				Vector zoomVec = (Vector)tilesByZoom.get(zoom);
				zoomVec.addElement(r);
				// Re-putting the same Vector is redundant but harmless, since the vector was
				// modified in place.
				tilesByZoom.put(zoom, zoomVec);
			}
			else {
				Vector zoomVec = new Vector();
				zoomVec.addElement(r);
				tilesByZoom.put(zoom, zoomVec);
			}
				
			// Only draw the tile if the zoom levels are equal.
			if (map.getZoomScale() == r.zoom){
				map.updateTileImage(r);
			}
		}

		// Start a cleanup task when free memory drops below a quarter of the total.
		if (Runtime.getRuntime().freeMemory() < (Runtime.getRuntime().totalMemory() * 25) / 100) {
			// One cleanup timer at a time: BlinkTask clears both fields once it has run.
			if (timer == null && timerTask == null) {
				timer = new Timer();
				timerTask = new BlinkTask(this);
				timer.schedule(timerTask, 0);
			}
		}
	}
	
	/**
	 * Returns the number of cached tiles at the provided
	 * zoom level.
	 * 
	 * @param zoom The zoom level to query.
	 * @return The number of tiles cached at that zoom level.
	 */
	public final int countTiles(double zoom){
		Double mZoom = new Double(zoom);
		int i = 0;
		Vector zoomTyl;
		if (tilesByZoom != null)
			if (tilesByZoom.containsKey(mZoom)){
				zoomTyl = (Vector)tilesByZoom.get(mZoom);
				i = zoomTyl.size();
			}
			
		return i;
	}
	
	/**
	 * Returns the first cached tile at the same zoom whose corners match r, or null. r must not be
	 * null.
	 */
	public final GeoRegion findTile(GeoRegion r){
		GeoRegion ret = null;
		Double mZoom = new Double(r.zoom);
		// countTiles guards against the table being null, so the get below always finds a vector.
		if (countTiles(r.zoom) > 0){
			Vector zoomTyl = (Vector)tilesByZoom.get(mZoom);
			int len = zoomTyl.size();
			
			for (int i = 0; i < len; i++){
				GeoRegion mReg = (GeoRegion)zoomTyl.elementAt(i);
				if (mReg.matchesCorners(r)){
					ret = mReg;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Trims the cache much more aggressively if memory is critically limiting.
	 */
	public final void trimCache(){
		try {
			// Retrieve the zoom levels that we have cached.
			Enumeration tmpKeys = tilesByZoom.keys();
			Vector keys = new Vector();
			while (tmpKeys.hasMoreElements())
				keys.addElement((Double)tmpKeys.nextElement());
			
			// If only the current zoom level is cached, just prune its distant tiles;
			// otherwise drop other zoom levels until enough memory is free.
			double tmp = ((Double)keys.elementAt(0)).doubleValue();
			int keyLen = keys.size();
			if (keys.size() == 1 && tmp == map.getZoomScale()) removeDistantTiles();
			else {
				// The outer loop only repeats the pass over the same keys, up to zoomScales.length
				// times; removed keys are simply absent on later passes.
				for (int i = 0; i < MapView.zoomScales.length; i++){
					for (int j2 = 0; j2 < keyLen; j2++){
						double _kZ = ((Double)keys.elementAt(j2)).doubleValue();
						if (_kZ == map.getZoomScale()) removeDistantTiles();
						else tilesByZoom.remove(new Double(_kZ));
						if (Runtime.getRuntime().freeMemory() > (Runtime.getRuntime().totalMemory() * 25) / 100) break;
					}
					if (Runtime.getRuntime().freeMemory() > (Runtime.getRuntime().totalMemory() * 25) / 100) break;
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Prunes tiles from the cache that aren't in immediate range.
	 */
	private final void removeDistantTiles(){
		Double mapZoom = new Double(map.getZoomScale());
		Vector vToPurge = (Vector)tilesByZoom.get(mapZoom);
		int xDist = 0;
		int yDist = 0;
		Bounds viewBox = map.getBounds();
		for (int a = 0; a < vToPurge.size(); a++){
			GeoRegion ge = (GeoRegion)vToPurge.elementAt(a);
			MapMarker mapCursor = map.getCursor();
			// Distance is measured from the tile's top-left corner, in screen pixels, to the
			// cursor position.
			int[] coords = GeoMath.geoToPixelClamped(ge.topLeftLat, ge.topLeftLon, map.getCenterLat(), map.getCenterLon(), map.getZoomScale(), viewBox.width, viewBox.height);
			if (coords[0] > mapCursor.getX()) xDist = coords[0] - mapCursor.getX();
			else xDist = mapCursor.getX() - coords[0];
			if (coords[1] > mapCursor.getY()) yDist = coords[1] - mapCursor.getY();
			else yDist = mapCursor.getY() - coords[1];
			// A tile is kept if it lies within one view size plus a margin of 80 px horizontally
			// and 130 px vertically from the cursor. For example, with a 240-px-wide view, a tile
			// is dropped when its corner is more than 320 px away horizontally.
			if (xDist > viewBox.width + MapView.TILEBOXWIDTH || yDist > viewBox.height + MapView.TILEBOXHEIGHT){
				vToPurge.removeElementAt(a);
				// Step back so the element shifted into slot a is not skipped.
				a--;
				if (Runtime.getRuntime().freeMemory() > (Runtime.getRuntime().totalMemory() * 25) / 100) break; 
			}
		}
		tilesByZoom.put(mapZoom, vToPurge);
	}

	static Timer getTimer(TileCache cache) {
		return cache.timer;
	}

	static TimerTask getTimerTask(TileCache cache) {
		return cache.timerTask;
	}

	static Timer clearTimer(TileCache cache, Timer timer) {
		cache.timer = null;
		return null;
	}

	static TimerTask clearTimerTask(TileCache cache, TimerTask task) {
		cache.timerTask = null;
		return null;
	}
}
