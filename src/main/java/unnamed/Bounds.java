package unnamed;

/**
 * Bounds for a rectangle...
 */

public final class Bounds
{
    /**
     * X,YCoordinates
     */
    public int posX = 0;
    public int posY = 0;
    /**
     * Dimensions
     */
    public int width = 0;
    public int height = 0;

    /**
     * Constructor...
     */
    public Bounds()
    {
    }

    /**
     * Sets the values...
     * @param x The start x-coordinate...
     * @param y The start y-coordinate...
     * @param w The width...
     * @param h The height...
     */
    public final void set(int x, int y, int w, int h)
    {
        posX = x;
        posY = y;
        width = w;
        height = h;
    }

    /**
     * Constructor...
     * @param x The start x-coordinate...
     * @param y The start y-coordinate...
     * @param w The width...
     * @param h The height...
     */
    public Bounds(int x, int y, int w, int h)
    {
        // Same as building an empty one and calling set.
        this.set(x, y, w, h);
    }

    /**
     * Returns the string...
     * @return The string value...
     */
    public final String toString()
    {
        return ("X=" + posX + "," +
                "Y=" + posY + "," +
                "Width=" + width + "," +
                "Height=" + height);
    }
}
