package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * @class RouteRenderer
 * @desc This class provides support for rendering a route on the map.
 */
public final class RouteRenderer {

    /// The coordinates for each of the segments that make up this route -broken into an array of MapMarker objects
    public MapMarker[] points;
    /**
     * Keyed by Double zoom values; drawRoute looks up with the same Double, so the zoom passed to
     * setZoom must equal a putPath key exactly.
     */
    private Hashtable pathsByZoom; // Hashtable object for holding the routes organized by the given zoom level.
    private Double zoom;                    // current zoom level.
    private Bounds clipRect;           // Bounds object for area to crop.
    private Image startImage, endImage;

    private boolean routeVisible = false;

    /**
     * @desc Constructor.
     * @param clip - the area to clip the route image to.
     */
    public RouteRenderer(Bounds clip) {
        clipRect = clip;
        startImage = AppResources.getImage(102);
        endImage = AppResources.getImage(103);
    }

    /**
     * @desc Put a route into the Hashtable. Add the route so it can be accessed by the zoom level.
     * @param zoomVal - The zoom level as a double.
     * @param points - An array of MapMarker objects.
     */
    public final void putPath(double zoomVal, MapMarker[] points) {
        if (pathsByZoom == null) {
            pathsByZoom = new Hashtable();
        }
        pathsByZoom.put(new Double(zoomVal), points);
    }

    /**
     * @desc Set the zoom level used to pick the route to draw.
     * @param zoomLev
     */
    public final void setZoom(double zoomLev) {
        zoom = new Double(zoomLev);
    }

    /**
     * @desc Unhide/display the route. The argument is not used.
     * @param visible
     */
    public final void showRoute(boolean visible) {
        // Once shown the route stays visible; nothing here hides it again.
        routeVisible = true;
    }

    /**
     * @desc Draw the route to the screen with respective offset.
     * @param g
     * @param positionOffsetX
     * @param positionOffsetY
     */
    public final void drawRoute(Graphics g, int positionOffsetX,
                                int positionOffsetY) {
        // The clip set here stays on g after the call returns.
        g.setClip(clipRect.posX, clipRect.posY, clipRect.width, clipRect.height);

        // draw route lines
        if (routeVisible) {
            // get the array of points for this zoom level
            MapMarker[] points = ((MapMarker[])this.pathsByZoom.get(zoom));

            g.setColor(0x2eb8); // route color
            // loop through all points drawing lines to each point
            for (int i = 0; i < points.length - 1; i++) {
                /// test if the linear path between the current point and the next point is inside the visable clip region
                /// => that either part of the linear path is in the visable region
                if (!((points[i].getX() + positionOffsetX < this.clipRect.posX - 80) ||
                      (points[i].getY() + positionOffsetY < this.clipRect.posY - 130) ||
                      (points[i].getX() + positionOffsetX > (this.clipRect.width + 80) ||
                       (points[i].getY() + positionOffsetY > this.clipRect.height + 130)))) {
                    // The route is drawn about 5 px thick: the centre line plus copies shifted 1
                    // and 2 px each way, horizontally and then vertically.
                    g.drawLine(points[i].getX() + positionOffsetX,
                               points[i].getY() + positionOffsetY,
                               points[i + 1].getX() + positionOffsetX,
                               points[i + 1].getY() + positionOffsetY);

                    // thicken the line horizontally
                    g.drawLine(points[i].getX() + positionOffsetX - 1,
                               points[i].getY() + positionOffsetY,
                               points[i + 1].getX() + positionOffsetX - 1,
                               points[i + 1].getY() + positionOffsetY);

                    g.drawLine(points[i].getX() + positionOffsetX + 1,
                               points[i].getY() + positionOffsetY,
                               points[i + 1].getX() + positionOffsetX + 1,
                               points[i + 1].getY() + positionOffsetY);

                    g.drawLine(points[i].getX() + positionOffsetX - 2,
                               points[i].getY() + positionOffsetY,
                               points[i + 1].getX() + positionOffsetX - 2,
                               points[i + 1].getY() + positionOffsetY);

                    g.drawLine(points[i].getX() + positionOffsetX + 2,
                               points[i].getY() + positionOffsetY,
                               points[i + 1].getX() + positionOffsetX + 2,
                               points[i + 1].getY() + positionOffsetY);

                    // thicken the line vertically
                    g.drawLine(points[i].getX() + positionOffsetX,
                               points[i].getY() + positionOffsetY - 1,
                               points[i + 1].getX() + positionOffsetX,
                               points[i + 1].getY() + positionOffsetY - 1);
                    g.drawLine(points[i].getX() + positionOffsetX,
                               points[i].getY() + positionOffsetY + 1,
                               points[i + 1].getX() + positionOffsetX,
                               points[i + 1].getY() + positionOffsetY + 1);

                    g.drawLine(points[i].getX() + positionOffsetX,
                               points[i].getY() + positionOffsetY - 2,
                               points[i + 1].getX() + positionOffsetX,
                               points[i + 1].getY() + positionOffsetY - 2);
                    g.drawLine(points[i].getX() + positionOffsetX,
                               points[i].getY() + positionOffsetY + 2,
                               points[i + 1].getX() + positionOffsetX,
                               points[i + 1].getY() + positionOffsetY + 2);

                    // draw 'from' image above the first co-ordinate in the route
                    if (i == 0) {
                        // The marker's bottom edge sits on the point, shifted 3 px left.
                        g.drawImage(startImage,
                                    points[i].getX() + positionOffsetX - 3,
                                    points[i].getY() + positionOffsetY -
                                    startImage.getHeight(), 0);
                    }
                    // draw 'to' image above the last co-ordinate in the route
                    if (i == points.length - 2) {
                        g.drawImage(endImage,
                                    points[points.length - 1].getX() +
                                    positionOffsetX - 3,
                                    points[points.length - 1].getY() +
                                    positionOffsetY - endImage.getHeight(),
                                    0);
                    }

                }
            }
        }
    }
}
