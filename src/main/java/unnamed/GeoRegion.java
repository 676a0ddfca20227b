/*
 * Describes a map region by a centre point and its top-left and bottom-right corners, plus a zoom
 * level, an optional tile image and grid coordinates that start at -1. matchesCorners compares two
 * regions through GeoMath quantization, so corners that differ only below the quantization step
 * count as equal. The centre, zoom, image and grid coordinates take no part in that comparison.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GeoRegion {

   public double centerLat, centerLon;
   public  double topLeftLat, topLeftLon;
   public  double bottomRightLat, bottomRightLon;
   public double zoom;
   public Image tileImage = null;
   public int xCoord = -1;
   public int yCoord = -1;

   public GeoRegion(double cLat, double cLon, double tlLat, double tlLon, double brLat, double brLon) {
      centerLat = cLat ;
      centerLon = cLon;
      topLeftLat = tlLat;
      topLeftLon = tlLon;
      bottomRightLat = brLat;
      bottomRightLon = brLon;
   }

   @Override
   public String toString() {
      return new StringBuffer()
                  .append("CLat = ")
                  .append(centerLat)
                  .append(" CLon = ")
                  .append(centerLon)
                  .append(" TLlat = ")
                  .append(topLeftLat)
                  .append(" TLlon = ")
                  .append(topLeftLon)
                  .append(" BRlat = ")
                  .append(bottomRightLat)
                  .append(" BRlon =")
                  .append(bottomRightLon)
                  .append(" xCord=")
                  .append(xCoord)
                  .append(" yCord=")
                  .append(yCoord)
                  .toString();
   }

   /**
    * Leaves every coordinate at 0.0 and the grid coordinates at -1.
    */
   public GeoRegion() {
   }

   /**
    * True only when all four quantized corner values match; g2 must not be null.
    */
   public boolean matchesCorners(GeoRegion g2){
     if ( GeoMath.quantizeLat(this.topLeftLat) == GeoMath.quantizeLat(g2.topLeftLat) &&
        GeoMath.quantizeLon(this.topLeftLon) == GeoMath.quantizeLon(g2.topLeftLon) &&
        GeoMath.quantizeLat(this.bottomRightLat) == GeoMath.quantizeLat(g2.bottomRightLat) &&
        GeoMath.quantizeLon(this.bottomRightLon) == GeoMath.quantizeLon(g2.bottomRightLon)
     ) {
        return true;
     }
     return false;
   }

}
