package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The <code>ScrollBar</code> class implements a scroll bar shown beside
 * a list when the size of the list exceeds what can be displayed visually.
 */
public final class ScrollBar {

    private Bounds bounds = null; // Area of the bar

    /**
     * Cached position of the scroll thumb.
     */
    private int thumbOffset = 0;
    /**
     * Up Arrow image bound rect
     */
    public Bounds upArrow;
    /**
     * Down Arrow image bound rect
     */
    public Bounds downArrow;

    /**
     * Draws the scroll bar to the given graphics context.
     *
     * @param viewHeight The number of lines that can be displayed at once.
     * @param listSize The total number of lines contained in the list.
     * @param topLine The topmost line that is currently displayed.
     */
    public final void drawScrollBar(Graphics graphics, int viewHeight, int listSize, int topLine) {
        // We don't want to bother if the whole list can
        // already be displayed...
        if (listSize <= viewHeight) {
            return;
        }
        if (bounds == null) {
            return;
        }
        // Draw the base rectangle of the scroll bar...
        graphics.setColor(16777215);
        graphics.fillRect(bounds.posX + 1, bounds.posY + 1, bounds.width, bounds.height - 1);
        // Work out the dimensions and position of the scroll thumb
        int barHeight = 0;
        int thumbHeight = 0;
        final int MIN_HEIGHT = 6;
        barHeight = bounds.height;
        // Thumb size matches the visible fraction; 10 of 40 lines in a 100-pixel bar give 25.
        thumbHeight = viewHeight * barHeight / listSize;
        int divider = 2;
        // If the thumb would be under 6 pixels, listSize is divided by 2, 3, ... until the thumb
        // reaches the minimum.
        if (thumbHeight < MIN_HEIGHT) {
            while (thumbHeight < MIN_HEIGHT) {
                try {
                    thumbHeight = viewHeight * barHeight / (listSize / divider);
                    // The offset is only updated when topLine is a multiple of the divider, so the
                    // thumb moves in steps.
                    if (topLine % divider == 0) {
                        thumbOffset = topLine * barHeight / listSize;
                    }
                    divider++;
                } catch (ArithmeticException e) {
                    // The division failed; leave the thumb where it is.
                    break;
                }
            }
        } else {
            thumbOffset = topLine * barHeight / listSize;
        }
        // Keeps the thumb inside the bar after rounding or minimum sizing.
        if (thumbOffset + thumbHeight > barHeight) {
            thumbOffset = barHeight - thumbHeight;
        }
        // Draw the "thumb" slider which shows the current contents of the
        // list being displayed
        graphics.setColor(6998766);
        graphics.fillRect(bounds.posX + 1, bounds.posY + 1 + thumbOffset, bounds.width, thumbHeight);

        // Arrow rectangles are built once on first draw and not moved if the bounds change later.
        if (upArrow == null) {
            upArrow = new Bounds(bounds.posX+1,bounds.posY+1,AppResources.getImage(87).getWidth(),AppResources.getImage(87).getHeight());
            downArrow = new Bounds(bounds.posX+1,(bounds.posY + bounds.height) - AppResources.getImage(86).getHeight(),AppResources.getImage(87).getWidth(),AppResources.getImage(87).getHeight());
        }
        graphics.drawImage(AppResources.getImage(87), upArrow.posX,upArrow.posY, 0);
        graphics.drawImage(AppResources.getImage(86), downArrow.posX,downArrow.posY, 0);
    }

    /**
     * @return the bounds
     */
    public final Bounds getBounds() {
        return bounds;
    }

    /**
     * @param aBounds the bounds to set
     */
    public final void setBounds(Bounds aBounds) {
        bounds = aBounds;
    }
}
