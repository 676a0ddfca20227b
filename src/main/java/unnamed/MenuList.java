package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class implements a drop-down list (a pseudo-combo box).
 */
public final class MenuList extends Component {

    /** Caption (label) for this component. */
    private String caption;
    /** Labels for the options of this list/combo. */
    private String[] items;
    /**
     * When non-null, icons[0] sets the row height and extra width for every row, so all icons are
     * assumed to share its size.
     */
    private Image[] icons;
    private int lineHeight;
    /** Indicates the current state of this component, either COLLAPSED or EXPANDED. */
    private int expandedState;
    /** Font used for drawing the text of the options. */
    private int fontSize;
    private int fontStyle;
    private BitmapFont fontRenderer;
    /** Horizontal placement of this component: 1 for left, 2 for right. */
    private short alignment;

    /** Selected option. */
    private int selectedIndex;

    /**
     * Rows shown before the list scrolls. setItems sets it to items.length.
     */
    private int visibleCount;
    /** Indexes scroll offset. */
    private int scrollOffset;

    public static final int EXPANDED = -5;
    public static final int COLLAPSED = -1;

    public MenuList() {

        // The arguments are ignored, so alignment stays 0 until setAlignment. Until then
        // computeLayout keeps the position it is given.
        this(null, null, null, 0, 0, 2);
    }

    /**
     * Creates a new, empty list. The arguments are not used.
     */
    private MenuList(String caption, String[] items, Image[] icons, int xPos, int yPos, int alignment) {
        this.expandedState = COLLAPSED;

        if (this.fontRenderer == null) {
            this.fontRenderer = BitmapFont.getInstance();
        }

        this.caption = null;
        this.items = null;
        this.icons = null;

        // Selected rows are drawn with fontStyle and other rows with fontSize. onShow and onHide
        // change these two separately.
        this.fontSize = 2;
        this.fontStyle = 2;

    }

    public final void setExpandedState(int state) {

        this.expandedState = state;
    }

    public final void setItems(String[] items) {

        if (items != null) {
            this.items = items;


            // With every item visible, the scroll branch in handleKey is reached only on the last
            // item.
            this.visibleCount = items.length;
            if (this.bounds != null) {
                this.computeLayout(this.bounds.posX, this.bounds.posY, items);//computing again
            } else {
                this.computeLayout(0, 0, items);//computing again

            }
        }
    }

    public final void onShow(int selectedItem) {

        this.fontStyle = 1;
        if (this.items != null) {
            // bounds is non-null here whenever items is, because setItems always runs
            // computeLayout, which always assigns bounds.
            this.computeLayout(this.bounds.posX, this.bounds.posY, this.items);
        }
    }

    public final void onHide(int selectedItem) {

        this.fontSize = 4;
        if (this.items != null && this.bounds != null) {
            this.computeLayout(this.bounds.posX, this.bounds.posY, this.items);
        }
    }

    /**
     * Sets the position for this component.
     *
     * @param xPos the x-coordinate.
     * @param yPos the y-coordinate.
     */
    public final void setPosition(int xPos, int yPos) {
        if (this.items != null) {
            if (this.bounds == null) {
                // The y coordinate is pinned to 378 whatever yPos is.
                this.bounds = new Bounds(xPos, 378, 0, 0);
            } else {
                this.bounds.set(xPos, 378, 0, 0);
            }
            computeLayout(xPos, 378, this.items);//computing again
        } else {
            if (this.bounds == null) {
                this.bounds = new Bounds(xPos, 378, 0, 0);
            } else {
                this.bounds.set(xPos, 378, 0, 0);
            }
        }
    }

    /**
     * Computes the layout for this component, based on its current content and
     * (x, y) position.
     */
    private void computeLayout(int xPos, int yPos, String[] items) {

        // Finds the longest line and computes component's width based on that 
        if (items == null || items.length == 0) {
            // An empty or null list gets zero-size bounds at the given position.
            this.bounds = new Bounds(xPos, yPos, 0, 0);
            return;
        }
        int maxWidth = 0;
        // Picks the first string with the most characters. Its width in fontStyle plus 16 px
        // padding gives the list width, with a minimum of 82.
        if (items.length != 0) {
            String longestStr = items[0];
            for (int i = 0; i < items.length; i++) {
                if (i == items.length - 1) {
                    break;
                }
                if (items[i + 1].length() > longestStr.length()) {
                    longestStr = items[i + 1];
                }
            }
            this.fontRenderer.measureText(longestStr, this.fontSize);
            maxWidth = this.fontRenderer.measureText(longestStr, this.fontStyle) + 16;

            if (0 > maxWidth) {
                maxWidth = 0;
            }
            // every icon is assumed to have the size of the first one
            if (this.icons != null) {
                maxWidth += this.icons[0].getWidth();
            }

            if (maxWidth < 82) {
                maxWidth = 82; // minimum width
            }
            // A list that would reach x=240 opens to the left of xPos instead. Example: xPos 200,
            // width 82 gives x 118.
            if (xPos + maxWidth >= 240) {
                xPos = xPos - maxWidth;
            }
        }

        // Computes height
        int height = 0;

        if (this.icons != null) {
            // Each row is the icon height or char width plus 8. The total adds 8 px above and 8
            // below. Example: 5 rows of char width 12 gives lineHeight 20 and height 116.
            this.lineHeight = this.icons[0].getHeight() + 8;
            height = items.length * this.lineHeight + 16;//offset on top and bottom
        } else {
            this.lineHeight = this.fontRenderer.getCharWidth(this.fontSize) + 8;
            height = items.length * this.lineHeight + 16;//offset on top and bottom
        }
        // Alignment overrides the position, putting the bottom edge at y 378. Example: width 82,
        // right alignment gives x 240-82-2 = 156.
        if (this.alignment == 1) {
            yPos = 378 - height;
            xPos = 2;
        } else if (this.alignment == 2) {
            yPos = 378 - height;
            xPos = 240 - maxWidth - 2;
        }

        this.bounds = new Bounds(xPos, yPos, maxWidth, height);
    }

    /**
     * Defines the horizontal placement of the component.
     *
     * @param alignment 1 places the list at the left edge, 2 at the right edge.
     */
    public final void setAlignment(short alignment) {
        this.alignment = alignment;
    }

    public final String getSelection() {
        // selectedIndex is not range-checked by setSelectedIndex, so it must already lie inside
        // items.
        return this.items[this.selectedIndex];
    }

    public final void setSelectedIndex(int selectedIndex) {

        this.selectedIndex = selectedIndex;
    }

    /**
     * Paints this component.
     *
     * @param g reference to the Graphics context.
     */
    public final void paint(Graphics g) {

        this.fontRenderer.drawText(g, this.caption, this.bounds.posX, this.bounds.posY, 2, 0);

        if (this.caption != null) {

            if (this.isFocused()) {
                g.setColor(0x000000);
                g.drawRect(this.bounds.posX - 2, this.bounds.posY - 2, this.fontRenderer.measureText(this.caption, 2) + 4, this.fontRenderer.getCharWidth(2) + 4);
            }
        }
        // The popup is drawn only when focused and expanded. The clip is widened by 1 px to
        // include the border and reset to the full 240x400 screen afterwards.
        if (this.isFocused() && this.expandedState == EXPANDED) {//expanded

            g.setClip(bounds.posX - 1, bounds.posY - 1, bounds.width + 2, bounds.height + 2);
            g.setColor(0);
            g.drawRect(bounds.posX, bounds.posY, bounds.width, bounds.height);
            g.setColor(0xFFFFFF);
            g.fillRect(bounds.posX + 1, bounds.posY + 1, bounds.width - 1, bounds.height - 1);

            for (int i = 0; i < this.items.length; i++) {
                if (i == this.selectedIndex) { // selected option
                    g.setColor(0x005AC7);

                    if (this.icons != null) { // paints the item with an icon
                        // draws the rect
                        g.fillRect(this.bounds.posX + 1, bounds.posY + 8 + i * ((this.fontRenderer.getCharWidth(this.fontStyle)) + 8) - 4, this.bounds.width - 2, (this.icons[0].getHeight() + 8));
                        g.drawImage(this.icons[this.selectedIndex], bounds.posX + 4, bounds.posY + 8 + i * (8 + this.fontRenderer.getCharWidth(this.fontStyle)), Graphics.TOP | Graphics.LEFT);
                        this.fontRenderer.drawText(g, this.items[i], bounds.posX + 8 + this.icons[0].getWidth() + 4, bounds.posY + 8 + i * (8 + this.fontRenderer.getCharWidth(this.fontStyle)), this.fontStyle, 0);
                    } else {
                        // draws the rect
                        g.fillRect(this.bounds.posX + 1, bounds.posY + 8 + i * this.lineHeight - 4, this.bounds.width - 2, this.lineHeight);
                        this.fontRenderer.drawText(g, this.items[i], bounds.posX + 8, bounds.posY + 8 + i * this.lineHeight, this.fontStyle, 0);
                    }
                } else { // non-selected option
                    if (this.icons != null) { // paints the item with an icon
                        g.drawImage(this.icons[i], bounds.posX + 4, bounds.posY + 8 + i * (8 + this.fontRenderer.getCharWidth(this.fontSize)), Graphics.TOP | Graphics.LEFT);
                        this.fontRenderer.drawText(g, this.items[i], bounds.posX + 8 + this.icons[0].getWidth() + 4, bounds.posY + 8 + i * (8 + this.fontRenderer.getCharWidth(this.fontSize)), this.fontSize, 0);
                    } else {
                        this.fontRenderer.drawText(g, this.items[i], bounds.posX + 8, bounds.posY + 8 + i * (8 + this.fontRenderer.getCharWidth(this.fontSize)), this.fontSize, 0);
                    }
                }
            }
            g.setClip(0, 0, 240, 400);
        }
    }

    /**
     * Handles keys for the component.
     *
     * @param kCode the code of the key that was pressed (soft keys,
     * directional keys and middle key).
     * @return <code>true</code> if the key was handled; <code>false</code>
     * otherwise.
     */
    public final boolean handleKey(int kCode, int type) {
        switch (kCode) {
            case -16:
            case -7:

                // Closing both collapses the list and drops focus.
                this.focused = false;
                this.expandedState = MenuList.COLLAPSED;

                return true;
            case -6:
            case -5:
                if (this.expandedState == MenuList.EXPANDED) {
                    this.expandedState = MenuList.COLLAPSED;
                } else {
                    this.expandedState = MenuList.EXPANDED;
                }

                this.focused = this.expandedState == MenuList.EXPANDED;

                return true;
            case -2:
            case 40:

                // Arrows act only when focused and expanded. Returning false leaves the key to the
                // caller.
                if (!this.isFocused() || this.expandedState != MenuList.EXPANDED) {
                    return false;
                }

                if (this.selectedIndex > items.length - 1) {
                    return true;
                }
                // If the selection is on the last visible line, the list scrolls down
                if (this.selectedIndex - this.scrollOffset >= this.visibleCount - 1) {

                    if (this.selectedIndex == items.length - 1) {
                        this.selectedIndex = 0;
                    } else {


                        int previousSelected = this.selectedIndex;
                        this.selectedIndex++;

                        this.scrollOffset++;

                        int currentSelected = this.selectedIndex;
                        AppContext.locationData.dirtyRect = getHighlightRect(currentSelected, previousSelected);

                    }
                } else {
                    // not to scroll down just go down

                    if (this.selectedIndex == items.length - 1) {
                        this.selectedIndex = 0;
                    } else {

                        int previousSelected = this.selectedIndex;
                        this.selectedIndex++;

                        int currentSelected = this.selectedIndex;
                        AppContext.locationData.dirtyRect = getHighlightRect(currentSelected, previousSelected);
                    }
                }

                return true;

            case -1:
            case 38:

                if (!this.isFocused() || this.expandedState != MenuList.EXPANDED) {

                    return false;
                }

                if (this.selectedIndex < 0) {
                    return true;
                }
                if (this.selectedIndex == this.scrollOffset) {
                    // At the first item the selection wraps to the last one.
                    if (selectedIndex == 0) {
                        this.selectedIndex = this.items.length - 1;
                    } else {
                        int previousSelected = this.selectedIndex;
                        this.selectedIndex++;

                        this.scrollOffset--;

                        int currentSelected = this.selectedIndex;
                        AppContext.locationData.dirtyRect = getHighlightRect(currentSelected, previousSelected);

                    }
                } else {

                    // Moves one row up and records the strip covering both rows.
                    int previousSelected = this.selectedIndex;
                    this.selectedIndex--;
                    int currentSelected = this.selectedIndex;
                    AppContext.locationData.dirtyRect = getHighlightRect(currentSelected, previousSelected);


                }
                return true;
        }
        return false;
    }

    /**
     * Handles key repeat.
     *
     * @param kCode code of the key that is held (directional keys).
     * @return always <code>false</code>.
     */
    public final boolean keyRepeated(int kCode, int kType) {

        // Held arrows are passed to handleKey as well, but the repeat is never reported as
        // consumed.
        switch (kCode) {
            case -4:
            case -3:
            case -2:
            case -1:
            case 37:
            case 38:
            case 39:
            case 40:
                this.handleKey(kCode, kType);
                return false;

        }


        return false;
    }

    /**
     * Returns the row under (x, y), or -1. Each hit box starts 8 px below its row top and is
     * lineHeight-8 tall, edges included. Example: lineHeight 20 gives row 0 at posY+8..28 and row
     * 1 at posY+28..48.
     */
    private int indexAt(int x, int y) {

        int select = 0;

        // Computes which option of the list/combo was selected
        int len = items.length;

        Bounds area = new Bounds(0, 0, 0, 0);

        area.posX = this.bounds.posX;
        area.posY = bounds.posY + 8;
        area.width = this.bounds.width;
        area.height = this.lineHeight - 8;

        for (int count = 0; count < len; count++) {

            if (x >= area.posX && y >= area.posY && x <= area.posX + area.width && y <= area.posY + area.height) {


                select = count;

                return select;
            }
            area.posY += this.lineHeight;

        }

        return -1;
    }

    /**
     * Returns one rectangle spanning both rows: its top is the upper row's highlight top, and its
     * height is the sum of both rows. Both use lineHeight.
     */
    private Bounds getHighlightRect(int currentSelectedIndex, int prevSelectedIndex) {
        final int len = this.items.length;
        int previous_item_top = 0;
        int prevheight = 0;
        int current_item_top = 0;
        int currheight = 0;
        Bounds area = new Bounds(0, 0, 0, 0);
        for (int count = 0; count < len; count++) {



            //**************for previous selected index
            if (prevSelectedIndex == count) {
                previous_item_top = this.bounds.posY + 8 + count * this.lineHeight - 4;
                prevheight = this.lineHeight;
            }

            //**************for current selected index
            if (currentSelectedIndex == count) {
                current_item_top = this.bounds.posY + 8 + count * this.lineHeight - 4;
                currheight = this.lineHeight;
            }
        }

        area.posX = this.bounds.posX;

        if (prevSelectedIndex < currentSelectedIndex) {
            area.posY = previous_item_top;
        } else {
            area.posY = current_item_top;
        }
        area.width = this.bounds.width;
        area.height = prevheight + currheight;
        return area;
    }

    public final boolean pointerPressed(int screenX, int screenY) {
        if (this.items != null && this.items.length > 0) {
            // The y coordinate is shifted by scrollOffset rows so screen positions map to list
            // indexes.
            int select = this.indexAt(screenX, screenY + (this.scrollOffset * this.lineHeight));

            if (select != -1) {
                this.setFocused(true);
                this.selectedIndex = select;

            }
        }

        // A press selects and focuses but never reports the event as consumed; only the release
        // does.
        return false;
    }

    public final boolean pointerReleased(int screenX, int screenY) {

        if (this.items != null && this.items.length > 0) {
            int select = this.indexAt(screenX, screenY + (this.scrollOffset * this.lineHeight));

            if (select != -1) {
                this.setFocused(true);
                this.selectedIndex = select;

                return true;
            }

        }
        return false;
    }

    public final boolean pointerDragged(int screenX, int screenY) {

        return false; // not consumed
    }

    public final Bounds getBounds() {

        return this.bounds;
    }
}
