package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Map point with a latitude and longitude in doubles, an image, an optional alternate image, text frames, a
 * current frame index and a state.
 */
public final class MapMarker {

    private double x;
    private double y;
    private Image image;
    private Image altImage;
    private TextItem[] frames;
    private int frameIndex;
    private int state;
    /** Screen position in pixels, placed by the map view from the latitude and longitude. */
    private int px;
    private int py;

    public MapMarker(double x, double y, Image image, TextItem[] frames) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.frames = frames;
    }

    public MapMarker(double x, double y, Image image, Image altImage, TextItem[] frames) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.altImage = altImage;
        this.frames = frames;
    }

    /** A point at this screen position in pixels; the images and frames stay null. */
    public MapMarker(int px, int py) {
        this.px = px;
        this.py = py;
    }

    public MapMarker() {
    }

    public final double getLat() {
        return x;
    }

    public final double getLon() {
        return y;
    }

    public final Image getImage() {
        return image;
    }

    public final TextItem[] getMenuItems() {
        return frames;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    /**
     * @return the state
     */
    public final int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public final void setState(int state) {
        this.state = state;
    }

    /**
     * @param x the x to set
     */
    public final void setLat(double x) {
        this.x = x;
    }

    /**
     * @param y the y to set
     */
    public final void setLon(double y) {
        this.y = y;
    }

    public final int getX() {
        return px;
    }

    public final int getY() {
        return py;
    }

    public final void setX(int px) {
        this.px = px;
    }

    public final void setY(int py) {
        this.py = py;
    }
}
